/*
 * Asks the user to confirm deleting a list of pictures. It hands that list to a DeletePicListener
 * only after a confirmation checkbox is ticked. The checkbox itself ignores taps; taps on
 * check_layout toggle it and recolor the OK button gray or red to show whether deletion is armed.
 * The OK handler checks both the listener and the checkbox, so a tap while unchecked, or with no
 * listener set, does nothing and leaves the dialog open. When the list is non-empty, a warning
 * message is filled in with the picture count.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

import java.util.List;

public class RecyclePicDialog extends Dialog implements View.OnClickListener {
    public interface DeletePicListener {
        void onDeletePic(List<FileItem> pictures);
    }

    private DeletePicListener listener;
    private Context context;

    private List<FileItem> pictures;
    private CheckBox checkBox;
    ButtonFillet okButton;

    public RecyclePicDialog(Context context, List<FileItem> pictures) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.pictures = pictures;
        this.context = context;
    }

    /**
     * Formats recycle_warning with the picture count and renders the result as HTML; for example,
     * 3 pictures put 3 into the string's format slot. For a null or empty list the view keeps its
     * layout text.
     */
    private void showRecycleTips() {
        if (pictures != null && pictures.size() > 0) {
            TextView textView = (TextView) findViewById(R.id.recycle_delete_tips);
            String tmp = context.getResources().getString(R.string.recycle_warning);
            textView.setText(Html.fromHtml(String.format(tmp, pictures.size())));
        }
    }

    public void setListener(DeletePicListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // Both conditions must hold. Otherwise the tap is ignored and the dialog stays
                // open with the list untouched.
                if (null != listener && checkBox.isChecked()) {
                    listener.onDeletePic(pictures);
                    dismiss();
                }
                break;
            case R.id.check_layout:
                // The drawable and the checked state change together, because the checkbox cannot
                // be clicked directly and only this handler changes it.
                if (checkBox.isChecked()) {
                    checkBox.setButtonDrawable(R.drawable.unchecked);
                    checkBox.setChecked(false);
                    okButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                } else {
                    checkBox.setButtonDrawable(R.drawable.checked);
                    checkBox.setChecked(true);
                    okButton.setBackgroundColor(context.getResources().getColor(R.color.danger_red_color));
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_pic_dialog);
        okButton = (ButtonFillet) findViewById(R.id.ok_button);
        // Android's setOnClickListener, called below, makes the view clickable again, so OK still
        // receives taps. What keeps it inert until confirmation is the checkbox test in onClick.
        okButton.setClickable(false);
        okButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        TextView recycleWarningText = (TextView) findViewById(R.id.tv_recycle_warning_text);
        recycleWarningText.setText(R.string.recycle_warning_tips);

        checkBox = (CheckBox) findViewById(R.id.check);
        findViewById(R.id.check_layout).setOnClickListener(this);
        checkBox.setButtonDrawable(R.drawable.unchecked);
        checkBox.setChecked(false);
        // Disabled so that taps reach check_layout's handler, which keeps the checkbox state and
        // the OK button color in step.
        checkBox.setClickable(false);

        // Relies on pictures and context, both set in the constructor.
        showRecycleTips();
    }

}
