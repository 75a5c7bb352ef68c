/*
 * Grid file picker that starts at the external storage root and lets the user walk through
 * directories until a .swf file is picked. It then returns that file's absolute path in the "path"
 * extra with result code 0 and finishes. The click listener replaces the shared files list and
 * calls notifyDataSetChanged, and the adapter draws each cell from that same list: a null entry is
 * the back item, a directory gets the folder icon, and anything else gets the flash icon. The path
 * field holds the directory that the back item reloads, so it has to be updated on every move or
 * back navigation lands in the wrong place.
 */
package org.dorroro.kkcb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class FolderSelectActivity extends Activity {

    int width;
    GridView file_list;
    Bitmap flash,folder,back;
    List<File> files;
    /**
     * Directory the back entry reloads, which is the parent of the directory currently listed.
     */
    String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_select);
        getWindow().setBackgroundDrawableResource(R.drawable.select_file_back);
        file_list = findViewById(R.id.flash_file_list_7497);
        width = getWindowManager().getDefaultDisplay().getWidth();
        // One column per 100 px of display width; for example, 720 px gives 7 columns.
        int num = width / 100;
        back = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.folder_back_icon);
        folder = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.folder_icon);
        flash = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.flash_icon);
        // The root listing comes from getSDFiles, so it has no back entry.
        files = FileHandler.getSDFiles();
        file_list.setNumColumns(num);
        file_list.setAdapter(adapter);
        file_list.setOnItemClickListener(listener);
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int index,
                long id) {
            // A null entry is the back item: reload path, then work out path again from the new
            // listing.
            if(files.get(index) == null)
            {
                files = FileHandler.getFiles(path);
                adapter.notifyDataSetChanged();
                // The first real file's grandparent is the new listing's parent. Going back from
                // /sdcard/a/b reloads /sdcard/a, whose child /sdcard/a/x yields /sdcard. If the
                // listing holds only the null, path stays unchanged.
                for(int i = 0;i < files.size();i++)
                    if(files.get(i) != null)
                    {
                        path = files.get(i).getParentFile().getParent();
                        break;
                    }
            }
            else if(files.get(index).isDirectory())
            {
                // The clicked directory's parent is where back should return: at /sdcard, opening
                // /sdcard/a sets path to /sdcard before the listing switches to /sdcard/a.
                path = files.get(index).getParent();
                files = FileHandler.getFiles(files.get(index).getAbsolutePath());
                adapter.notifyDataSetChanged();
            }
            else
            {
                // Any entry that is neither null nor a directory is a .swf file, because
                // FileHandler filters out everything else.
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putString("path", files.get(index).getAbsolutePath());
                intent.putExtras(data);
                setResult(0, intent);
                finish();
            }

        }
    };

    BaseAdapter adapter=new BaseAdapter(){

        // Builds a new cell on every call rather than reusing convertView. Icons are capped at 60 px,
        // and each cell is at least 100 px tall.
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(getApplicationContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setMinimumHeight(100);
            ImageView iv = new ImageView(getApplicationContext());
            iv.setAdjustViewBounds(true);
            iv.setMaxWidth(60);
            iv.setMaxHeight(60);
            ll.addView(iv);
            TextView tv = new TextView(getApplicationContext());
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            ll.addView(tv);
            if(files.get(position) == null)
            {
                iv.setImageBitmap(back);
                // Fixed label for the back entry, whatever directory it leads to.
                tv.setText("\ufffd\u03fc\ufffd\u013f\u00bc");
            }
            else if(files.get(position).isDirectory())
            {
                iv.setImageBitmap(folder);
                tv.setText(files.get(position).getName());
            }
            else
            {
                iv.setImageBitmap(flash);
                tv.setText(files.get(position).getName());
            }
            return ll;
        }

        // Ids are plain positions, and getItem returns null for the back entry.
        public long getItemId(int position) {

            return position;
        }

        public Object getItem(int position){

            return files.get(position);
        }

        // Reads the current files list, so the count follows each replacement the listener makes
        // before it calls notifyDataSetChanged.
        public int getCount() {

            return files.size();
        }
    };
}
