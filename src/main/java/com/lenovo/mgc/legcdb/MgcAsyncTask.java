/*
 * Runs a Command off the main thread and reports its outcome to a ResultListener. onPreExecute
 * cancels the task when there is no network, which leads to onCancelled and a failure callback.
 * Otherwise doInBackground runs the command and stores any caught exception in a field instead of
 * throwing it. onPostExecute then reads that field: with an exception it logs a message and calls
 * onResultsFail, and without one it passes the result, possibly null, to onResultsSucceded.
 */
package com.lenovo.mgc.legcdb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovonc.mgc.R;

import java.io.IOException;

public class MgcAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> {
	
	protected ResultListener<Result> resultListener;
	protected Command<Result> command;
	/**
	 * Set on the background thread and read afterwards in onPostExecute; it stays null when the
	 * command returns normally, and that is what selects the success path.
	 */
	protected Exception exception;
	protected Context context;

	public MgcAsyncTask(Command<Result> command,ResultListener<Result> resultListener,Context context) {
		this.command = command;
		this.resultListener = resultListener;
		this.context = context;
	
	}

	@Override
	protected void onPreExecute() {
		// When cancelled here, AsyncTask calls onCancelled instead of onPostExecute, which
		// reports the failure to resultListener.
		if(!MgcApplication.hasNetworkConnection()){
			cancel(false);
		}else{
			super.onPreExecute();	
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(resultListener!=null){
			resultListener.onResultsFail();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		Result result = null;
		try {
			result = command.execute();
		} catch (IOException ex) {
			this.exception = ex;
			ex.printStackTrace();
		} catch (MgcException ex) {
			this.exception = ex;
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			this.exception = ex;
			ex.printStackTrace();
		} catch (NullPointerException ex){
			this.exception =  ex;
			ex.printStackTrace();
		}catch (MgcForbiddenException e) {
			this.exception =  e;
			e.printStackTrace();
		}catch (DataDeserializeException e) {
			this.exception =  e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(this.exception!=null){
			String msg = null;
			// Falls back to the localized internal-error string when the exception carries no
			// message, so the log line always has text; context is read here only on this error
			// path.
			if(exception.getMessage()!=null){
				msg = exception.getMessage();
			}else{
				msg = context.getString(R.string.an_internal_error_has_occurred);
			}
			Log.e("error",msg);
			
			if(exception instanceof IOException){
				String error = context.getString(R.string.can_not_connect_to_server);
				error += "\n"+exception.getClass().getName()+" "+msg;
				
			}else if(exception instanceof DataDeserializeException){
				String error = context.getString(R.string.an_internal_error_has_occurred);
				error += "\n"+exception.getClass().getName()+" "+msg;
				
			}else if(exception instanceof NullPointerException){
				String error = context.getString(R.string.an_internal_error_has_occurred);
				error += "\n"+exception.getClass().getName()+" "+msg;
				
			}else if(exception instanceof MgcException){
				
			}else if(exception instanceof MgcForbiddenException){
				String error = context.getString(R.string.an_internal_error_has_occurred);
				error += "\n"+msg;
				
			}else{
				String error = context.getString(R.string.an_internal_error_has_occurred);
				error += "\n"+exception.getClass().getName()+" "+msg;
				
			}
			if(resultListener!=null){
				resultListener.onResultsFail();
			}
		}else{
			if(resultListener!=null){
				resultListener.onResultsSucceded(result);
			}
		}
		
	}


	

}
