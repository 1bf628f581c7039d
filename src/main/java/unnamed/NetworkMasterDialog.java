/*
 * Shows a two-button prompt whose content depends on type. Type 1 fills in the network tips text,
 * the network icon, a fixed header and a cancel label. Other types keep the layout's defaults.
 * Each button calls the matching ActionListener method and then dismisses, so setListener must be
 * called before the user can tap.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class NetworkMasterDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private ActionListener listener;
	
	private int type;

	public NetworkMasterDialog(Context context, int type) {
		super(context, R.style.ProcessCleanDialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			// Each callback runs before dismiss.
			listener.clickCancel();
			dismiss();
			break;
		case R.id.ok_button:
			listener.clickOK();
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses a shared dialog layout, and the type switch below supplies the
		// network-specific content.
		setContentView(R.layout.activity_light_dialog);
		ButtonFillet cancel_button = (ButtonFillet) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		TextView light_desc = (TextView) findViewById(R.id.light_desc);
		ImageView pic = (ImageView) findViewById(R.id.iv_pic_app_icon);
		TextView header_text = (TextView) findViewById(R.id.header_text);
		switch (type) {
		case 1:
			light_desc.setText(context.getResources().getString(R.string.network_master_tips));
			pic.setImageResource(R.drawable.network_icon);
			// The header is a literal rather than a string resource, so it is the same in every
			// locale.
			header_text.setText("Network Master");
			cancel_button.setText(context.getResources().getString(R.string.bt_dialog_cancel));
			break;
		}
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public interface ActionListener {
		void clickCancel();

		void clickOK();
	}
}
