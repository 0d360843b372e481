/*
 * Shows a dialog with a title and a single submit text, both taken from string resources. The
 * constructor inflates and wires the layout, onCreate sets it as the content view, and showDialog
 * creates, fills and shows an instance with the window animation style. Tapping submit or the
 * layout root dismisses the dialog, while the bottom area's own listener consumes its clicks.
 */
package com.alvotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.vcloud.R;

public class NormalDialog extends Dialog
{
	public Context         mContext;
	public View            layout;
	private LayoutInflater mInflater;
	public TextView        title;
	public TextView        submit;
	private LinearLayout bottom;

	public NormalDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The views are found right after inflating, so setTitle and setSubmit can be called
		// before show(); setContentView waits until onCreate.
		layout = mInflater.inflate(R.layout.normal_dialog, null);
		title = layout.findViewById(R.id.title_tv);
		submit = layout.findViewById(R.id.submit_tv);
		bottom = layout.findViewById(R.id.bottom_bg);
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSEventTrace.onClickEvent(v);
				dismiss();
			}
		});

		// Swallows clicks so tapping the dialog body does not close it
		bottom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSEventTrace.onClickEvent(v);
			}
		});
		// Submit only dismisses, and this class offers no way to attach a caller action to it.
		submit.setOnClickListener(new View.OnClickListener()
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
	 * Writes into the inflated title view, not the window title that Dialog.setTitle would set.
	 */
	@Override
	public void setTitle(int titleId)
	{
		title.setText(mContext.getString(titleId));
	}

	public void setSubmit(int submitId)
	{
		submit.setText(mContext.getString(submitId));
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

	public static void showDialog(Context context, int titleId, int submitId)
	{
		NormalDialog customDialog = new NormalDialog(context, R.style.DialogTransparent);
		customDialog.setSubmit(submitId);
		customDialog.setTitle(titleId);
		customDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		customDialog.show();

	}
}
