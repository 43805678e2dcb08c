/*
 * Asks for a password in a dialog and returns it to the calling activity. Cancel and Back both
 * give RESULT_CANCELED. OK gives RESULT_OK with the typed text in the password extra, then the
 * activity finishes.
 */
package com.ralmetix.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import unnamed.Strings;

public class PasswordActivity extends Activity
{
	public Button okButton, cancelButton;
	public EditText passwordField;

	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The activity sets no content view of its own; all input happens in this dialog.
		Dialog dialogBox = new Dialog( this );
		
		dialogBox.setContentView(R.layout.password);
		dialogBox.setTitle( "Password Required" );
		// Back cancels the dialog, and the activity goes with it as Cancel would.
		dialogBox.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			public void onCancel( DialogInterface dialog )
			{
				setResult( RESULT_CANCELED );
				finish();
			}
		} );
		dialogBox.show();
		// The dialog's views are looked up after show, and both buttons share one click handler.
		okButton = (Button) dialogBox.findViewById( R.id.button1 );
		DialogClickListener clickHandler = new DialogClickListener( dialogBox );
		okButton.setOnClickListener( clickHandler );
		cancelButton = (Button) dialogBox.findViewById( R.id.button2 );
		cancelButton.setOnClickListener( clickHandler );
		passwordField = (EditText) dialogBox.findViewById( R.id.editText1 );
		
		passwordField.addTextChangedListener
		(
				new TextWatcher()
				{

					public void afterTextChanged( Editable editable )
					{
						// OK is disabled whenever an edit leaves the field empty, so an empty
						// password can only be confirmed if the field was never edited.
						okButton.setEnabled( editable.length() > 0 );
					}

					public void beforeTextChanged( CharSequence s, int start, int count, int after )
					{
					}

					public void onTextChanged( CharSequence s, int start, int count, int after )
					{
					}
				}
		);
	}

	public class DialogClickListener implements View.OnClickListener
	{
		public Dialog dialog;
		
		public DialogClickListener( Dialog box )
		{
			dialog = box;
		}
		
		public void onClick( View view )
		{
			// The result is set before finish so the caller receives it; clicks from any other
			// view return without closing anything.
			if( view.getId() == R.id.button2 )
			{
				setResult( RESULT_CANCELED );
			}
			else
			if( view.getId() == R.id.button1 )
			{
				// The entered password goes back to the caller with the result.
				setResult( RESULT_OK, new Intent().putExtra( Strings.EXTRA_PASSWORD, passwordField.getText().toString() ) );
			}
			else
			{
				return;
			}
			finish();
			dialog.dismiss();
		}
	}
}
