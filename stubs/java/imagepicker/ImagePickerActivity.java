// stubs/: 图片选择器的替代实现：列出相册（Pictures、DCIM）里的图片，多选后以 extra_result_selection_path 返回绝对路径
package imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final String EXTRA_MAX = "max_count";

    public static Intent intent(Context context, int maxCount) {
        return new Intent(context, ImagePickerActivity.class).putExtra(EXTRA_MAX, maxCount);
    }

    private final ArrayList<String> images = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            if (files == null) continue;
            for (File f : files)
                if (f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)")) images.add(f.getAbsolutePath());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void finishWithSelection() {
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < images.size(); i++)
            if (list.isItemChecked(i)) selected.add(images.get(i));
        int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        if (selected.size() > max) {
            Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selected));
        finish();
    }
}
