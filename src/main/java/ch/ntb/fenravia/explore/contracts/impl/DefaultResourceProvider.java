/*
 * Resolves Android resources by name within the application package and returns them, or a default
 * supplied by the caller when the name does not resolve. Most lookups go through getIdentifier,
 * which turns a name and resource type into an id and treats only ids above zero as found. The
 * overloads without a default pass null, -1 or Integer.MIN_VALUE instead. The constructor indexes
 * the "fonts" asset folder into fontMap and reads the default font name from a string resource, so
 * getFont can load a bundled font or fall back to a system family by name. Raw text and CSV files
 * are opened through the AppContext singleton's Android context, not the one passed to the
 * constructor.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import au.com.bytecode.opencsv.CSVReader;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class DefaultResourceProvider implements IResourceProvider {

	/**
	 * Name of the string resource that holds the default font name; when it does not resolve, the
	 * constructor uses "Arial".
	 */
	private static final String defaultFontIdentifier = "default_font";
	private Context androidContext;
	/**
	 * Maps a font file name without its extension to its asset path, e.g. "Title.ttf" gives key
	 * "Title" and value "fonts/Title.ttf"; two files with the same base name but different
	 * extensions share one key, and the one listed later wins.
	 */
	private Map<String, String> fontMap;

	private String defaultFontName;

	public DefaultResourceProvider(Context androidContext) {

		if (androidContext == null) {
			throw new IllegalArgumentException("androidContext can not be null!");
		}
		this.androidContext = androidContext;

        fontMap = new HashMap<String, String>();
        // If listing the folder fails, the map stays empty and getFont falls back to
        // Typeface.create for every name.
        try {
            String[] fontFiles = androidContext.getAssets().list("fonts");

            for (String fontFile : fontFiles) {
                String fontName = FilenameUtils.removeExtension(fontFile);
                String fontAsset = "fonts/" + fontFile;
                fontMap.put(fontName, fontAsset);
            }
        } catch (IOException e) { FenraviaLog.w(e); }


        // Runs after androidContext is assigned because the string lookup goes through
        // getAndroidContext; a missing resource logs a warning and keeps "Arial".
        defaultFontName = getStringR(defaultFontIdentifier, "Arial");
	}

	@Override
	public String getStringR(int resId) {
		return getStringR(resId, null);
	}

	@Override
	public String getStringR(int resId, String defaultValue) {
		String result = defaultValue;
		try {
			// An id that exists but has no string value throws Resources.NotFoundException, which
			// is caught so the default is returned.
			result = getAndroidContext().getString(resId);
		} catch (Resources.NotFoundException e) {
			FenraviaLog.w("%s%s", "no string found: ", resId);
		}
		return result;
	}

	@Override
	public String getStringR(String name) {
		return getStringR(name, null, true);
	}
	
	@Override
	public String getStringR(String name, boolean logWarning) {
		return getStringR(name, null, logWarning);
	}

	@Override
	public String getStringR(String name, String defaultValue) {
		return getStringR(name, defaultValue, true);
	}
	
	@Override
	public String getStringR(String name, String defaultValue, boolean logWarning) {
		String result = defaultValue;
		int resourceId = getIdentifier(name, "string");
		// Android reports an unknown name as 0 and getIdentifier returns -1 for null or empty
		// names, so testing for a positive id covers both cases.
		if (resourceId > 0) {
			result = getStringR(resourceId, defaultValue);
		} else if (logWarning){
			FenraviaLog.w("no string found: %s", name);
		}
		return result;
	}

	@Override
	public Drawable getDrawableR(String imagePath) {
		return getDrawableR(imagePath, null);
	}

	@Override
	public Drawable getDrawableR(String imagePath, Drawable defaultValue) {
		Drawable result = defaultValue;
		int resourceId = getIdentifier(imagePath, "drawable");
		if (resourceId > 0) {
			// mutate gives the caller a drawable whose state, such as alpha or tint, can change
			// without affecting other drawables loaded from the same resource.
			result = getAndroidContext().getResources().getDrawable(resourceId);
			if (result != null) {
				result = result.mutate();
			}
		} else {
			FenraviaLog.w("%s%s", "no drawable found: ", imagePath);
		}
		return result;
	}

	@Override
	public int getIdR(String name) {
		return getIdR(name, -1);
	}

	@Override
	public int getIdR(String name, int defaultValue) {
		int result = defaultValue;
		// The name carries the "id/" type prefix, which Resources.getIdentifier accepts in place
		// of a separate type.
		int resourceId = getIdentifier("id/" + name, "id");
		if (resourceId > 0) {
			result = resourceId;
		} else {
			FenraviaLog.w("%s%s", "no View found: ", name);
		}
		return result;
	}

	@Override
	public Uri getVideoUri(String videoName) {
		return getVideoUri(videoName, null);
	}

	@Override
	public Uri getVideoUri(String videoName, Uri defaultValue) {
		Uri result = defaultValue;

		int resourceId = getIdentifier(videoName, "raw");
		if (resourceId > 0) {
			// Builds an android.resource URI from the package name and the numeric id, which media
			// players can open directly.
			result = Uri.parse("android.resource://"
					+ getAndroidContext().getPackageName() + "/" + resourceId);
		} else {
			FenraviaLog.w("%s%s", "no VideoUri found: ", videoName);
		}
		return result;
	}

	@Override
	public int getDimenR(String name) {
		return getDimenR(name, Integer.MIN_VALUE);
	}

	@Override
	public int getDimenR(String name, int defaultValue) {
		int result = defaultValue;
		int resourceId = getIdentifier(name, "dimen");
		if (resourceId > 0) {
			result = getAndroidContext().getResources().getDimensionPixelSize(
					resourceId);
		} else {
			FenraviaLog.w("%s%s", "no dimen value found: ", name);
		}
		return result;
	}

	/**
	 * Tries name first and, only if it does not resolve, fallbackName; if both fail, defaultValue
	 * is returned. A found primary name is resolved twice, once here and again inside getDimenR.
	 */
	@Override
	public int getDimenR(String name, String fallbackName, int defaultValue) {
		int dimenR;
		int resourceId = getIdentifier(name, "dimen");
		if (resourceId > 0) {
			dimenR = getDimenR(name, defaultValue);
		} else {
			if (name != null) {
				FenraviaLog.w("%s%s", "no dimen value found: ", name);
			}
			dimenR = getDimenR(fallbackName, defaultValue);
		}
		return dimenR;
	}

	@Override
	public int getValueR(String name) {
		return getValueR(name, Integer.MIN_VALUE);
	}

	@Override
	public int getValueR(String name, int defaultValue) {
		int result = defaultValue;
		int resourceId = getIdentifier(name, "integer");
		if (resourceId > 0) {
			result = getAndroidContext().getResources().getInteger(resourceId);
		} else {
			FenraviaLog.w("%s%s", "no integer value found: ", name);
		}
		return result;
	}

	@Override
	public int getColorR(String name) {
		return getColorR(name, Integer.MIN_VALUE);
	}

	@Override
	public int getColorR(String name, int defaultValue) {
		int result = defaultValue;
		int resourceId = getIdentifier(name, "color");
		if (resourceId > 0) {
			result = getAndroidContext().getResources().getColor(resourceId);
		} else {
			FenraviaLog.w("%s%s", "no color value found: ", name);
		}
		return result;
	}

	@Override
	public int getLayoutRecourceId(String name) {
		return getLayoutRecourceId(name, -1);
	}

	@Override
	public int getLayoutRecourceId(String name, int defaultValue) {
		int result = defaultValue;
		int resourceId = getIdentifier("layout/" + name, "layout");
		if (resourceId > 0) {
			result = resourceId;
		} else {
			FenraviaLog.w("%s%s", "no layout found ", name);
		}
		return result;
	}

	@Override
	public int getIdentifier(String name, String defType) {
		int result = -1;
		// Null or empty names return -1 without touching Resources, and the case-insensitive
		// compare matters only for the empty string.
		if (name != null && !name.equalsIgnoreCase("")) {
			try {
				result = getAndroidContext().getResources().getIdentifier(name,
						defType, getAndroidContext().getPackageName());
			} catch (NullPointerException e) {
				FenraviaLog.w(e, "");
			}
		}
		return result;
	}

	private Context getAndroidContext() {
		return androidContext;
	}

	@Override
	public int getMenuRecourceId(String name, int defaultValue) {
		int result = defaultValue;
		int resourceId = getIdentifier("menu/" + name, "menu");
		if (resourceId > 0) {
			result = resourceId;
		} else {
			FenraviaLog.w("%s%s", "no menu found ", name);
		}
		return result;
	}

	@Override
	public int getMenuRecourceId(String name) {
		return getMenuRecourceId(name, -1);
	}

	@Override
	public int dpToPx(int dp) {
		return dpToPx(dp, null);
	}

	@Override
	public int pxToDp(int px) {
		return pxToDp(px, null);
	}

	@Override
	public int dpToPx(int dp, Resources resources) {
		// A null argument means this provider's own context is used.
		resources = (resources == null) ? getAndroidContext().getResources()
				: resources;
		float scale = resources.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for non-negative values, e.g. 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5; negative values still truncate toward zero.
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public int pxToDp(int px, Resources resources) {
		resources = (resources == null) ? getAndroidContext().getResources()
				: resources;
		float scale = resources.getDisplayMetrics().density;
		// Same rounding in the other direction, e.g. 5 px at density 1.5 gives 3.33 + 0.5, cast to
		// 3.
		return (int) (px / scale + 0.5f);
	}

	@Override
	public String readRawTextFile(String fileName) {
		return readRawTextFile(fileName, "");
	}

	@Override
	public String readRawTextFile(String fileName, String fallback) {
		String result = fallback;
		int resourceId = getIdentifier(fileName, "raw");
		if (resourceId > 0) {
			result = readRawTextFile(resourceId);
		} else {
			FenraviaLog.w("no File found: %s", fileName);
		}
		return result;
	}

	/**
	 * Each line gets '\n' appended, so the text ends with a newline even if the file did not; on
	 * IOException the partial text is discarded and null is returned.
	 */
	private String readRawTextFile(int resId) {

        InputStream inputStream = AppContext.instance().getAndroidContext()
                .getResources().openRawResource(resId);

        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader buffReader = new BufferedReader(inputReader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffReader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            // The public overload passes this null on to its caller instead of its fallback.
            return null;
        }
        return text.toString();
    }

    @Override
    public List<String[]> readRawCsvFile(int resId) {
        List<String[]> csvList = new ArrayList<String[]>();
        try {
            InputStream csvStream = AppContext.instance().getAndroidContext().getResources().openRawResource(resId);
            InputStreamReader csvStreamReader = new InputStreamReader(csvStream);
            CSVReader csvReader = new CSVReader(csvStreamReader);
            String[] line;

            while ((line = csvReader.readNext()) != null) {
                csvList.add(line);
            }
        } catch (IOException e) {
            FenraviaLog.w(e, "", "");
            csvList = null;
        }
        return csvList;
    }

    @Override
    public Typeface getDefaultFont() {
        return getFont(defaultFontName);
    }

    @Override
    public Typeface getFont(String fontName) {

        // Null or empty names are replaced by the default font name read in the constructor.
        if (fontName == null || fontName.equals("")) {
            fontName = defaultFontName;
        }


        String font = fontMap.get(fontName);
        // Names found in fontMap load the bundled asset; any other name is passed to
        // Typeface.create as a family name.
        return font == null ? Typeface.create(fontName, Typeface.NORMAL) : Typeface.createFromAsset(androidContext.getAssets(), font);
    }

    @Override
    public List<String[]> readRawCsvFile(String fileName) {
        // Null is returned both when the name does not resolve and when reading fails.
        List<String[]> result = null;
        int resourceId = getIdentifier(fileName, "raw");
        if (resourceId > 0) {
            result = readRawCsvFile(resourceId);
        } else {
            FenraviaLog.w("no File found: %s", fileName);
        }

        return result;
    }


    @Override
    public int getRawFileId(String name) {
        // Returns -1 for a null or empty name and 0 for an unknown one, not a caller-chosen
        // default.
        return getIdentifier(name, "raw");
    }
}
