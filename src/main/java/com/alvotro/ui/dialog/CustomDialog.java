/*
 * Shows a one-button message dialog whose title and body text come from string resources. The
 * constructor inflates the layout and wires its views, onCreate installs that layout as the
 * content view, and the static showDialog creates, fills and shows an instance in one call.
 * Tapping the confirm text or the layout root dismisses it.
 */
package com.alvotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.vcloud.R;

public class CustomDialog extends Dialog
{
	public Context         mContext;
	public View            layout;
	private LayoutInflater mInflater;
	public TextView        tv_title;
	public TextView        tv_confirm;
	public TextView        tv_content;

	public CustomDialog(Context context, int theme)
	{

		super(context, theme);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Inflated with no parent so it can be passed to setContentView later. The views are
		// looked up now, so the setters work before show() triggers onCreate.
		layout = mInflater.inflate(R.layout.custom_dialog, null);
		tv_title = layout.findViewById(R.id.dialog_title);
		tv_confirm = layout.findViewById(R.id.dialog_confirm);
		tv_content = layout.findViewById(R.id.dialog_content);

		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSEventTrace.onClickEvent(v);
				dismiss();
			}
		});

		tv_confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSEventTrace.onClickEvent(v);
				dismiss();
			}
		});
	}

	/**
	 * Overrides Dialog.setTitle so the text goes into the layout's own title view instead of the
	 * window title.
	 */
	@Override
	public void setTitle(int titleId)
	{
		tv_title.setText(mContext.getString(titleId));
	}

	public void setContent(int contentId)
	{
		tv_content.setText(mContext.getString(contentId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	public static void showDialog(Context context, int titleId, int contentId)
	{
		CustomDialog customDialog = new CustomDialog(context, R.style.DialogTransparent);
		customDialog.setContent(contentId);
		customDialog.setTitle(titleId);
		// getWindow already returns a window here, before show, because Dialog creates its window
		// in its constructor.
		customDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		customDialog.show();

	}
}
