/*
 * Shows a two-choice dialog with a title, a submit text and a cancel text, all from string
 * resources, plus optional callbacks for either choice. The constructor inflates the layout and
 * gives the root and cancel views handlers that only dismiss, and onCreate sets the layout as the
 * content view. setSubmitClickLis and setCancelClickLis attach wrappers that run the caller's
 * listener and then dismiss. The two showDialog overloads create, fill, wire and show an instance
 * in one call.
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

public class TowItemDialog extends Dialog
{
	public Context         mContext;
	public View            layout;
	private LayoutInflater mInflater;
	public TextView        title;
	public TextView        submit;
	public TextView		cancelTv;
	private LinearLayout bottom;

	public TowItemDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		layout = mInflater.inflate(R.layout.tow_item_dialog, null);
		title = layout.findViewById(R.id.title_tv);
		submit = layout.findViewById(R.id.submit_tv);
		cancelTv = layout.findViewById(R.id.cancel_tv);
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
		// Default cancel handler. setCancelClickLis replaces it, because a view keeps only one
		// click listener.
		cancelTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSEventTrace.onClickEvent(v);
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(int titleId)
	{
		title.setText(mContext.getString(titleId));
	}

	public void setSubmit(int submitId)
	{
		submit.setText(mContext.getString(submitId));
	}
	public void setCancel(int cancel)
	{
		cancelTv.setText(mContext.getString(cancel));
	}
	/**
	 * A null listener attaches nothing, and the constructor sets no handler on submit, so submit
	 * then has no handler from this class.
	 */
	public void setSubmitClickLis(final View.OnClickListener clickLis)
	{
		if (clickLis != null)
		{
			submit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NBSEventTrace.onClickEvent(v);
					// The caller's listener runs first and the dialog closes afterwards; if the
					// listener throws, dismiss is skipped.
					clickLis.onClick(v);
					dismiss();
				}
			});
		}
	}
	public void setCancelClickLis(final View.OnClickListener clickLis)
	{
		// A null listener leaves the constructor's dismiss-only cancel handler in place.
		if (clickLis != null)
		{
			cancelTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NBSEventTrace.onClickEvent(v);
					clickLis.onClick(v);
					dismiss();
				}
			});
		}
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

	/**
	 * Cancel keeps its constructor handler here, so tapping it only dismisses.
	 */
	public static void showDialog(Context context, int titleId, int submitId,int cancel, final View.OnClickListener onClickListener)
	{
		TowItemDialog customDialog = new TowItemDialog(context, R.style.DialogTransparent);
		customDialog.setSubmit(submitId);
		customDialog.setTitle(titleId);
		customDialog.setCancel(cancel);
		customDialog.setSubmitClickLis(onClickListener);
		customDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		customDialog.show();
	}
	/**
	 * Works like the other overload but also routes cancel through cancelOnclick. Passing null for
	 * cancelOnclick gives the same result as the shorter form.
	 */
	public static void showDialog(Context context, int titleId, int submitId,int cancel, final View.OnClickListener onClickListener,final View.OnClickListener cancelOnclick)
	{
		TowItemDialog customDialog = new TowItemDialog(context, R.style.DialogTransparent);
		customDialog.setSubmit(submitId);
		customDialog.setTitle(titleId);
		customDialog.setCancel(cancel);
		customDialog.setSubmitClickLis(onClickListener);
		customDialog.setCancelClickLis(cancelOnclick);
		customDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		customDialog.show();
	}
}
