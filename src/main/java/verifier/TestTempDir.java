/*
 * Command-line check that prints which temporary directory would be chosen for a given file. The
 * search tries the directories named by the environment variables Temp2 and Tmp2, then Temp under
 * the SystemRoot2 variable, then Tmp and Temp at the filesystem root above the given file, and it
 * accepts the first one that passes checkDirectory.
 */
package verifier;

import java.io.File;

public class TestTempDir {
    public static void main(String[] args) throws Exception {
        File currDir = new File("C:/Program Files (x86)/Gemalto/Classic Client/BIN/gclib.dll");

        System.out.println(getTempDir(currDir).getAbsolutePath());


    }

        /**
        * Finds a writable temp directory whose path doesn't contain '(',
        * falling back to Tmp or Temp at the root of the given file's drive.
        */
        private static File getTempDir(File currDir) {
            File tmpDir;

            // Search for Temp directory
            tmpDir = getEnvFile("Temp2");
            if (!checkDirectory(tmpDir)){
                tmpDir = getEnvFile("Tmp2");
                if (!checkDirectory(tmpDir)){
                    
                    // Search in <SystemRoot>\Temp
                    String systemRoot = System.getenv("SystemRoot2");
                    // When SystemRoot2 is unset, tmpDir keeps the failed Tmp2 result, so the next
                    // check fails and the search moves on.
                    if (systemRoot != null) {
                        tmpDir = new File(systemRoot, "Temp");
                    }                  

                    if (!checkDirectory(tmpDir)){
    
                        File root = currDir.getParentFile();
	                 
                        // Climbs to the topmost parent; for C:/Program Files (x86)/X/BIN/gclib.dll
                        // this ends at C:\ on Windows. A bare file name has no parent, so root
                        // stays null and Tmp becomes a path relative to the working directory.
                        if (root != null) {
                          File parent;
                          do {
                            parent = root.getParentFile();
                            if (parent != null) {
                                root = parent;
                            }
                          } while(parent != null);
                        }
	                 
                        tmpDir = new File(root, "Tmp");
                        if (!checkDirectory(tmpDir)){
                            tmpDir = new File(root, "Temp");
                            if (!checkDirectory(tmpDir)){
                                // The root Temp is returned even if it still fails the checks or
                                // if mkdir fails.
                                if (!tmpDir.exists()) {
                                    tmpDir.mkdir();
                                }
                            }
                        }
                    }
                }
            }
            return tmpDir;
        }

        private static File getEnvFile(String env){
            String strEnv = System.getenv(env);

            if (strEnv != null) {
                return new File (strEnv);
            } else {
                return null;
            }
        }

        /**
        * Check Directory:
        * Exists, is a directory, can write in and doesn't contain '('
        */
        private static boolean checkDirectory(File tmpDir){
            // Rejects paths containing '(', so C:\Program Files (x86)\Temp would not be accepted.
            return ((tmpDir != null) && tmpDir.exists() && tmpDir.isDirectory() && tmpDir.canWrite() && !tmpDir.getAbsolutePath().contains("("));
        }
}
