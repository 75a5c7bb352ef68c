/*
 * Lists a directory for the file picker, keeping only subdirectories and files whose text from the
 * last dot is exactly ".swf". getSDFiles lists the external storage root. getFiles lists any path
 * and puts a null first, which FolderSelectActivity shows as the way back up. When the path is the
 * storage root, getFiles hands it to getSDFiles instead, so the root listing never gets that
 * entry.
 */
package org.dorroro.kkcb;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHandler {

    /**
     * Returns an empty list, never null, when storage is unmounted or listFiles yields null.
     */
    public static List<File> getSDFiles()
    {
        List<File> file_list = new ArrayList<File>();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String root_path = Environment.getExternalStorageDirectory().getPath();
            File root_file = new File(root_path);
            File[] files = root_file.listFiles();
            // The suffix test is case-sensitive and starts at the last dot: "a.b.swf" and ".swf"
            // pass, while "clip.SWF" and "swf" do not.
            for(int i = 0;files != null && i < files.length;i++)
                if(files[i].isDirectory() ||
                        ( files[i].isFile() && -1 != files[i].getName().lastIndexOf(".") &&
                                files[i].getName().substring( files[i].getName().lastIndexOf(".")).equals(".swf")))
                    file_list.add(files[i]);
            return file_list;
        }
        return file_list;
    }

    public static List<File> getFiles(String path)
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // A path equal to the storage root is listed with no leading null, so the picker shows
            // no back entry at the top.
            if(Environment.getExternalStorageDirectory().getPath().equals(path))
                return getSDFiles();
            List<File> file_list = new ArrayList<File>();
            if(path == null)
                return file_list;
            // The null goes in before listing, so an unreadable or empty directory still yields a
            // list holding only the null.
            file_list.add(null);
            File root_file = new File(path);
            File[] files = root_file.listFiles();
            for(int i = 0;files != null && i < files.length;i++)
                if(files[i].isDirectory() ||
                        ( files[i].isFile() && -1 != files[i].getName().lastIndexOf(".") &&
                                files[i].getName().substring( files[i].getName().lastIndexOf(".")).equals(".swf")))
                    file_list.add(files[i]);
            return file_list;
        }
        // On unmounted storage the null is added before the path check, so a null path gives a
        // list holding only the null here, but an empty list in the mounted branch.
        List<File> file_list = new ArrayList<File>();
        file_list.add(null);
        if(path == null)
            return file_list;
        File root_file = new File(path);
        File[] files = root_file.listFiles();
        for(int i = 0;files != null && i < files.length;i++)
            if(files[i].isDirectory() ||
                    ( files[i].isFile() && -1 != files[i].getName().lastIndexOf(".") &&
                            files[i].getName().substring( files[i].getName().lastIndexOf(".")).equals(".swf")))
                file_list.add(files[i]);
        return file_list;
    }
}
