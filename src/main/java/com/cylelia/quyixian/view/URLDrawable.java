/*
 * A BitmapDrawable that draws a wrapped drawable once one is set. It also carries static helpers
 * that rewrite question HTML strings, plus an ImageGetter that fetches pictures over the network
 * for Html rendering.
 */
package com.cylelia.quyixian.view;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

public class URLDrawable extends BitmapDrawable {
	// the drawable that you need to set, you could set the initial drawing
	// with the loading image if you need to
	protected Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		// draw the wrapped drawable, if one is set
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	// 在第一个">"之后插入网络图片地址
	public static String strToHtml(String html, String http) {
		// With no ">" present, indexOf returns -1, so the head is empty and the URL is simply
		// prepended.
		String strhead = html.substring(0, html.indexOf(">") + 1);
		String strEnd = html.substring(html.indexOf(">") + 1, html.length());
		String reStr = strhead + http + strEnd;
		return reStr;
	}

	// 在每个</td>后追加空格
	public static String strToTableHtml(String question) {
		// Every piece, the last included, gets the suffix: "a</td>b" becomes
		// "a</td>&nbsp;&nbsp;&nbsp;b</td>&nbsp;&nbsp;&nbsp;".
		String[] parts = question.split("</td>");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			sb.append(parts[i] + "</td>&nbsp;&nbsp;&nbsp;");
		}
		question = sb.toString();
		return question;
	}

	// 将连续的全角空格替换为下划线
	public static String strToUnderlineHtml(String question) {
		String[] parts;
		// The eleven-space run is checked first so a long gap becomes one underline. When it is
		// present, shorter four-space runs in the same string are left as they are.
		if (question.contains("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000")) {
			// String.split drops trailing empty pieces, so a run at the very end is removed rather
			// than turned into an underline.
			parts = question.split("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
		} else if (question.contains("\u3000\u3000\u3000\u3000")) {
			parts = question.split("\u3000\u3000\u3000\u3000");
		} else {
			return question;
		}
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (i != parts.length - 1) {
					sb.append(parts[i] + "______");
				} else {
					sb.append(parts[i]);
				}
			}
		}
		question = sb.toString();
		return question;
	}

	// 图片上下padding处理
	public static String strImagePadding(String html) {
		String[] parts;
		// Every piece but the last gets the caption marker back with a break in front, so "x<p
		// class=\"\">图1" becomes "x<br></br><p class=\"\">图1".
		parts = html.split("<p class=\"\">图");
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (i != parts.length - 1) {
					sb.append(parts[i] + "<br></br><p class=\"\">图");
				} else {
					sb.append(parts[i]);
				}
			}
		}
		html = sb.toString();
		return html;
	}

	// 从网络加载图片
	public static Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable image = null;
			// The fetch runs on the calling thread. Any exception, including a null drawable from
			// an undecodable stream, leaves image null and returns null. The bounds place the top
			// at minus half the intrinsic height, raising the picture by half its height.
			try {
				// 要加载的网络图片地址
				URL url = new URL(source);
				InputStream is = (InputStream) url.getContent();
				image = Drawable.createFromStream(is, "src");
				is.close();
				// 在下面的方法里面你可以设置图片的宽和高，这个时候请按比例设置，否则会出现拉伸后的图片
				image.setBounds(0, -(image.getIntrinsicHeight() / 2),
						image.getIntrinsicWidth(), image.getIntrinsicHeight());
			} catch (Exception e) {

			}
			return image;
		}
	};
}
