/*
 * Opens dialogs that edit the profile screen's fields for ProfileEditFragment. Each text editor
 * copies the field's current text into a new EditText. On OK it writes the input back to the field
 * first, then, where the editor needs it, writes the trimmed value into the fragment's profile.
 * The avatar menu only starts the camera or the gallery, and the picked image comes back through
 * the fragment's activity result.
 */
package com.lenovo.mgc.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv4.user.PUserHomeProfile;
import com.lenovo.mgc.ui.personal.dialog.EditableWindow;
import com.lenovonc.mgc.R;

import java.io.File;

/**
 * The editors of the profile's fields: each asks for the value and writes it into the field's
 * view, and the sex, industry and region also into the profile that the save sends; the avatar
 * comes from the camera (request 300) or the gallery (request 350).
 */
public class EditUserInfoContentHelp {

	private final ProfileEditFragment fragment;

	public EditUserInfoContentHelp(ProfileEditFragment fragment) {
		this.fragment = fragment;
	}

	public void showAvatarMenu(EditableWindow window, final File tempPhotoFile) {
		new AlertDialog.Builder(fragment.getActivity())
				.setItems(R.array.avatar_sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of avatar_sources takes a photo; any other item opens the
						// gallery.
						if (which == 0) {
							Uri photo = Uri.fromFile(tempPhotoFile);
							// The uri is stored on the fragment before the camera starts, since
							// the camera writes the photo to EXTRA_OUTPUT and the result handler
							// needs that location.
							fragment.setOrigUri(photo);
							fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
									.putExtra(MediaStore.EXTRA_OUTPUT, photo), 300);
						} else {
							fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 350);
						}
					}
				}).show();
	}

	public void showSexEditor(EditableWindow window, final TextView sex) {
		final String[] sexes = fragment.getResources().getStringArray(R.array.sexes);
		new AlertDialog.Builder(fragment.getActivity()).setItems(sexes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the sexes array, so the text shown matches the order of the
				// dialog's items.
				sex.setText(sexes[which]);
				// 1 男, 2 女, 3 保密, as the profile reads them
				fragment.getUserProfile().setSex(which + 1);
			}
		}).show();
	}

	public void showIndustryEditor(EditableWindow window, final TextView industry) {
		editText(R.string.industry, industry, new Runnable() {
			@Override
			public void run() {
				// Runs after the field is set, so it reads the new text: an input of "  IT  "
				// shows as typed, but the profile gets "IT".
				fragment.getUserProfile().setIndustry(industry.getText().toString().trim());
			}
		});
	}

	public void showSimEditor(EditableWindow window, TextView sim) {
		// No follow-up runnable is passed, so only the view changes and the profile is left as it
		// was.
		editText(R.string.sim_card, sim, null);
	}

	public void showLocationEditor(EditableWindow window, final TextView province, final TextView city) {
		LinearLayout fields = new LinearLayout(fragment.getActivity());
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText provinceInput = input(province);
		final EditText cityInput = input(city);
		fields.addView(provinceInput);
		fields.addView(cityInput);
		// Cancel has no listener and only closes the dialog, leaving both views and the profile
		// unchanged.
		new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.location).setView(fields)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						province.setText(provinceInput.getText());
						city.setText(cityInput.getText());
						PUserHomeProfile profile = fragment.getUserProfile();
						profile.setProvince(province.getText().toString().trim());
						profile.setCity(city.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Asks for a field's text; then sets the field and runs what the editor writes beside it. */
	private void editText(int title, final TextView field, final Runnable written) {
		final EditText input = input(field);
		new AlertDialog.Builder(fragment.getActivity()).setTitle(title).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						field.setText(input.getText());
						if (written != null) {
							written.run();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Prefilled with the field's text, so pressing OK without typing keeps the old value.
	 */
	private EditText input(TextView field) {
		EditText input = new EditText(fragment.getActivity());
		input.setText(field.getText());
		return input;
	}
}
