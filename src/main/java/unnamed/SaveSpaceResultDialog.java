/*
 * Reports how much space was saved and what share of storage is now in use. At creation it reads
 * total and used sizes from StorageInfo and turns them into a rounded percentage. It then shows
 * the saved size as a formatted number plus a KB, MB or GB unit label. The OK button only
 * dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class SaveSpaceResultDialog extends Dialog implements View.OnClickListener{
    private long size = 0;
    Context context;

    public SaveSpaceResultDialog(Context context, long size) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.size = size;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_space_result);

        StorageInfo storageInfo = new StorageInfo(context);
        storageInfo.setTotalAndUsedSize();
        // Used size over total size, times 100, rounded. For example, 30 used of 120 total gives
        // 0.25 × 100 = 25.
        int per = (int) Math.round((storageInfo.usedSize / ((double) storageInfo.totalSize * 1.0)) * 100);

        TextView sizeText = (TextView) findViewById(R.id.size_text);
        TextView unitText = (TextView) findViewById(R.id.unit_text);
        sizeText.setText(FileSizeFormatter.formatSize(size));
        // getUnit codes 2 and 3 map to MB and GB. Any other code falls back to KB.
        switch (FileSizeFormatter.getUnit(size)) {
            case 2:
                unitText.setText(R.string.mb);
                break;
            case 3:
                unitText.setText(R.string.gb);
                break;
            default:
                unitText.setText(R.string.kb);
                break;
        }
        ((TextView) findViewById(R.id.space_info_text)).setText(context.getString(R.string.saved_result_tips, per+"%"));
        ButtonFillet okButton = (ButtonFillet) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
    }
}
