package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.lenovo.mgc.ui.editor3.apapter.GridViewFaceAdapter;
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovonc.mgc.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the app's screens.
 */
public class UIHelper {

	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void startMainActivity(Context context) {
		context.startActivity(new Intent().setClassName(context, "com.lenovo.mgc.ui.main.MainMenuActivity"));
	}

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void toastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	private static final Pattern FACE = Pattern.compile("\\[f(\\d{3})\\]");

	/** The code of the face at this index of R.array.faces, e.g. "[f001]" for index 0. */
	public static String faceCode(int index) {
		return String.format(Locale.US, "[f%03d]", index + 1);
	}

	/** Whether the text is exactly the code of a face. */
	public static boolean isFace(String text) {
		Matcher matcher = FACE.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		int number = Integer.parseInt(matcher.group(1));
		return number >= 1 && number <= 4 * GridViewFaceAdapter.PAGE_FACES;
	}

	/** The text with each face code shown as its face. */
	public static SpannableStringBuilder parseFaceByText(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		TypedArray faces = context.getResources().obtainTypedArray(R.array.faces);
		int size = (int) (18 * context.getResources().getDisplayMetrics().density) + 5;
		Matcher matcher = FACE.matcher(builder);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1)) - 1;
			int drawable = faces.getResourceId(index, 0);
			if (drawable != 0) {
				Drawable face = context.getResources().getDrawable(drawable);
				face.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		faces.recycle();
		return builder;
	}
}
