/*
 * Confirmation dialog for deleting a batch of APK entries. It shows how many entries the list
 * holds and, on OK, passes that same list to an OnCleanApksListener before closing. The list is
 * stored at construction and read in onCreate, so its size is taken when the dialog is first
 * shown. setListener must be called before the user presses OK, or the press only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

public class ApkCleanDialog extends Dialog implements View.OnClickListener {
    private List<SelectableItem<AppInfo4>> apks;
    TextView headerText;
    TextView descText;
    TextView contentText;
    Context context;

    public void setListener(OnCleanApksListener listener) {
        this.listener = listener;
    }

    private OnCleanApksListener listener;



    public ApkCleanDialog(Context context,List<SelectableItem<AppInfo4>> apks) {
        super(context, R.style.ProcessCleanDialog);
        // A transparent window background means only what dialog_apk_clean draws is visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.apks=apks;
        this.context=context;

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_button:
                this.dismiss();
                break;
            case R.id.ok_button:
                if (listener!=null){
                    listener.onCleanApks(apks);
                }
                this.dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apk_clean);
        headerText=(TextView)findViewById(R.id.header_text);

        descText=(TextView)findViewById(R.id.desc_text);
        contentText=(TextView)findViewById(R.id.content_text);
        // apk_clean_content is formatted with apks.size() as its argument, so a null list passed
        // to the constructor throws here.
        contentText.setText(getContext().getString(R.string.apk_clean_content,apks.size()));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);

    }

    public interface OnCleanApksListener{
        void onCleanApks(List<SelectableItem<AppInfo4>> selectApks);
    }
}
