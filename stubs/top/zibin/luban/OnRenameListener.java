/*
 * Stand-in for Luban's OnRenameListener (top.zibin:Luban 1.1.x, not served by any registry here):
 * names the compressed copy of a file.
 */
package top.zibin.luban;

public interface OnRenameListener {

    /**
     * @param filePath path of the original file
     * @return file name of its compressed copy in the target folder
     */
    String rename(String filePath);
}
