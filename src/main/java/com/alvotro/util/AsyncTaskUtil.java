/*
 * Runs work off the UI thread with AsyncTask, started through NBSAsyncTaskInstrumentation.execute,
 * and hands the result or the thrown Throwable to Callback objects on the UI thread. The doAsync
 * overloads all funnel into the CharSequence form: resource IDs become strings through
 * context.getString, and the short forms pick the default title and message, with doAsyncNoPD
 * hiding the progress dialog and making it non-cancelable. The doProgressAsync pair wrap a
 * ProgressCallable in a ProgressAsyncTask instead, record a failure in fields during the
 * background call and choose which callback runs in onPostExecute.
 */
package com.alvotro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.alvotro.vcloud.R;

import java.util.concurrent.Callable;

public class AsyncTaskUtil {
	static String Tag="AsyncUtil";
	public static <T> void doAsyncNoPD(Context context ,
								  Callable<T> pCallable,
								  Callback<T> pCallback,
								  Callback<Throwable> pExceptionCallback) {
		// The default strings are still resolved even though no dialog is shown.
		doAsync(context,R.string.pd_default_tittle,R.string.pd_default_message,false, pCallable, pCallback, pExceptionCallback,false);
	}
	public static <T> void doAsync(Context context ,
								   Callable<T> pCallable,
								   Callback<T> pCallback,
								   Callback<Throwable> pExceptionCallback) {
		doAsync(context,R.string.pd_default_tittle ,R.string.pd_default_message,true, pCallable, pCallback, pExceptionCallback,true);
	}
 
	public static <T> void doAsync(Context context,
                                   int pTittleResID,
								   int pMessageResID,
                                   boolean bShowPD,
								   Callable<T> pCallable,
								   Callback<T> pCallback,
								   Callback<Throwable> pExceptionCallback,
								   boolean pCancelable) {

		// context.getString dereferences context, so every path through this overload needs a
		// non-null context even though the inner overload checks for null.
		AsyncTaskUtil.doAsync(context, context.getString(pTittleResID), context.getString(pMessageResID),bShowPD, pCallable, pCallback, pExceptionCallback,pCancelable);
	}
	public static <T> void doAsync(final Context context ,
								   final CharSequence pTittle,
								   final CharSequence pMessage,
                                   final boolean bShowPD,
								   final Callable<T> pCallable,
								   final Callback<T> pValue,
								   final Callback<Throwable> pThowable,
								   final boolean pCancelable) {

        // A Throwable thrown in doInBackground goes out through publishProgress, so the exception
        // callback runs on the UI thread before onPostExecute, which then skips the result callback.
        AsyncTask<Void, Throwable, T> asyncTask = new AsyncTask<Void, Throwable, T>() {
            
            // Created only when a dialog is wanted and context is non-null, so later uses check it
            // for null first.
            private ProgressDialog mPD;
            // Set on the worker thread and read in onPostExecute, which runs after doInBackground
            // has returned.
            private boolean mFailed;
            @Override
            protected void onPreExecute() {
            	
				super.onPreExecute();
				if (mPD == null&&bShowPD &&context!=null) {
					mPD = ProgressDialog.show(context, pTittle, pMessage, true, pCancelable);
					mPD.setOnCancelListener(new OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) interrupts the worker; a cancelled AsyncTask calls
							// onCancelled instead of onPostExecute, so neither callback runs.
							cancel(true);
						}
					});
				}
				
			}
 
             
            @Override
            protected void onProgressUpdate(Throwable... tException) { 
            	if (pThowable!=null
						&&tException.length>0
						&&tException[0]!=null
						) { 
            		pThowable.onCallback(tException[0]);
				}
            	
            }
            
            @Override
            protected T doInBackground(Void... params) {
				 
            	T vResult=null;
            	try {
            		// A null callable yields a null result, which still reaches the result
            		// callback.
            		if (pCallable!=null) {
            			vResult=pCallable.call();
            		}
          
				}catch (Throwable e) {
					// A failure yields null and only the exception callback runs.
					vResult=null;
					mFailed=true;
					publishProgress(e);   
				}
				return vResult;
			}
            
            @Override
            protected void onPostExecute(T result) {
            	
            	try {
            		// mFailed stops the null result of a failed call from being reported as a
            		// success.
            		if (pValue!=null && !mFailed) {
            			pValue.onCallback(result);
            		}
				} catch (Throwable e) {
					// An exception from the result callback is sent back through onProgressUpdate
					// to the exception callback instead of propagating.
					publishProgress(e); 
				}finally{
					// In finally so the dialog closes even when the result callback throws.
					if (mPD!=null && bShowPD) {
					   mPD.dismiss();
					}
				}
				super.onPostExecute(result);
            } 
            };

        // No parameters are passed; doInBackground ignores them.
        NBSAsyncTaskInstrumentation.execute(asyncTask, (Void[]) null);
	}

	public static <T>void doProgressAsync(Context context ,
										  String title,
										  final ProgressCallable<T> pCallable,
										  final Callback<T> pCallback,
										  final Callback<Throwable> pExceptionCallback,
										  Integer fileNum){

		ProgressAsyncTask<Void, Integer, T> asyncTask = new ProgressAsyncTask<Void, Integer, T>(context,title,fileNum) {

			// Stays -1 on success; 0 marks a failure and is also the value published as progress.
			private int sign=-1;
			private Throwable mThrowable;

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// pCallbackProgress is inherited from ProgressAsyncTask; the 0 published on
				// failure arrives here too and is forwarded like any progress value unless
				// isCancel() is true.
				if (!isCancel()){
					pCallbackProgress.onProgressUpdate(values[0]);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pCallbackProgress.onPreExecute();
			}

			@Override
			protected void onPostExecute(T t) {
				super.onPostExecute(t);
				pCallbackProgress.onPostExecute();
				// sign 0 sends mThrowable to the exception callback; otherwise the result,
				// possibly null, goes to the result callback.
				if (sign==0) {
					if (pExceptionCallback!=null) {
						pExceptionCallback.onCallback(mThrowable);
					}
				} else if (pCallback!=null) {
					pCallback.onCallback(t);
				}
			}

			@Override
			protected T doInBackground(Void... params) {
				T vResult=null;
				try {
					if (pCallable!=null) {
						// Passing the task itself lets the callable report progress through it.
						vResult=pCallable.call(this);
					}

				}catch (Throwable e) {
					vResult=null;
					mThrowable=e;
					sign=0;
					publishProgress(sign);
				}
				return vResult;
			}
		};

		NBSAsyncTaskInstrumentation.execute(asyncTask, (Void[]) null);
	}

	public static <T>void doProgressAsync(Context context ,
										  String title,
										  final ProgressCallable<T> pCallable,
										  final Callback<T> pCallback,
										  final Callback<Throwable> pExceptionCallback,
										  Integer fileNum,Boolean cancel){

		// Same as the overload above except that cancel is handed to the ProgressAsyncTask
		// constructor.
		ProgressAsyncTask<Void, Integer, T> asyncTask = new ProgressAsyncTask<Void, Integer, T>(context,title,fileNum,cancel) {

			private int sign=-1;
			private Throwable mThrowable;

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (!isCancel()){
					pCallbackProgress.onProgressUpdate(values[0]);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pCallbackProgress.onPreExecute();
			}

			@Override
			protected void onPostExecute(T t) {
				super.onPostExecute(t);
				pCallbackProgress.onPostExecute();
				if (sign==0) {
					if (pExceptionCallback!=null) {
						pExceptionCallback.onCallback(mThrowable);
					}
				} else if (pCallback!=null) {
					pCallback.onCallback(t);
				}
			}

			@Override
			protected T doInBackground(Void... params) {
				T vResult=null;
				try {
					if (pCallable!=null) {
						vResult=pCallable.call(this);
					}

				}catch (Throwable e) {
					vResult=null;
					mThrowable=e;
					sign=0;
					publishProgress(sign);
				}
				return vResult;
			}
		};

		NBSAsyncTaskInstrumentation.execute(asyncTask, (Void[]) null);
	}
}
