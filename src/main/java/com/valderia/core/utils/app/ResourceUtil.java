/*
 * Reads asset and raw files into strings and looks up resource ids by name through
 * Resources.getIdentifier. getIdByReflection is the shared lookup that the string, drawable,
 * layout and id helpers call. Failed lookups give 0, an empty array, a caller default or null
 * instead of throwing.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valderia.core.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ResourceUtil {
	public static final String ID_Layout = "layout";
	public static final String ID_Id = "id";
	public static final String ID_String = "string";
	public static final String ID_Drawable = "drawable";

	/**
	 * Joins the asset's lines with no separators, because readLine drops line terminators. For
	 * example, "a\nb" becomes "ab". Returns null for a null context, an empty name or any read
	 * error.
	 */
	public static String geFileFromAssets(Context context, String fileName) {
		if (context == null || StringUtil.isEmpty(fileName)) {
			return null;
		}
		StringBuilder result = new StringBuilder("");
		try (InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result.toString();
	}

	/**
	 * Same line joining as geFileFromAssets, but for a raw resource id.
	 */
	public static String geFileFromRaw(Context context, int resId) {
		if (context == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		try (InputStreamReader inputReader = new InputStreamReader(context
					.getResources().openRawResource(resId));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result.toString();
	}

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in this app's package,
	 * so 0 means not found.
	 */
	public static int getIdByReflection(Context context, String type,
			String name) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(name, type,
					context.getPackageName());
		} catch (Exception e) {
		}

		return id;
	}

	/**
	 * An id of 0 makes getIntArray throw, and the catch leaves the empty array as the result.
	 */
	public static int[] getIdsByReflection(Context context, String type,
			String name) {
		int[] ids = new int[] {};
		try {
			ids = context.getResources().getIntArray(
					getIdByReflection(context, type, name));
		} catch (Exception e) {
		}

		return ids;
	}

	/**
	 * 得到drawable id
	 */
	public static int getResourceDrawable(Context context, String name) {
		return getIdByReflection(context, ID_Drawable, name);
	}

	/**
	 * 得到string资源
	 */
	public static String getResourceString(Context context, String name,
			String defalut) {
		// A name that is not found gives id 0; getString then throws and the result becomes the
		// default.
		String value = "";
		try {
			value = context.getResources().getString(
					getIdByReflection(context, ID_String, name));
		} catch (Exception e) {
			e.printStackTrace();
			value = defalut;
		}

		return value;
	}

	/**
	 * 得到string资源
	 */
	public static String getResourceString(Context context, String name) {
		return getResourceString(context, name, "");
	}

	public static String getResourceString(Context context, String name,
			String defalut, Object... params) {
		// Same as the three-argument version, with params used as format arguments for the string.
		String value = "";
		try {
			value = context.getResources().getString(
					getIdByReflection(context, ID_String, name), params);
		} catch (Exception e) {
			e.printStackTrace();
			value = defalut;
		}

		return value;
	}

	/**
	 * 获得Layout布局
	 */
	public static View getResourceView(Context context, String name,
			final ViewGroup parent) {
		View resView = null;
		try {
			// With a non-null parent, inflate attaches the layout to parent and returns parent,
			// not the inflated root.
			resView = LayoutInflater.from(context).inflate(
					getIdByReflection(context, ID_Layout, name), parent);
		} catch (Exception e) {
			e.printStackTrace();
			resView = null;
		}
		return resView;
	}

	/**
	 * 获得ID资源
	 */
	public static int getResourceViewID(Context context, String name) {
		int resId = 0;
		try {
			resId = getIdByReflection(context, ID_Id, name);
		} catch (Exception e) {
			e.printStackTrace();
			resId = 0;
		}

		return resId;
	}

}
