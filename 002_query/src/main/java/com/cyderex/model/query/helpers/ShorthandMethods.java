package com.cyderex.model.query.helpers;

import com.google.common.base.Preconditions;
import com.cyderex.commons.lang.ClassHelper;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.domain.AttributePredicate;
import com.cyderex.model.domain.Cardinality;
import com.cyderex.model.domain.DataKind;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.elements.RoleElements;
import com.cyderex.model.query.mixin.StringToAttributePredicate;
import com.cyderex.model.query.mixin.StringToDataType;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.dom4j.Element;

/**
 * Groovy methods that provide "shorthand" methods for categories used during
 * code generation.
 */
public final class ShorthandMethods {
	
    private ShorthandMethods() {
    }

    /**
     * Returns a subsection of the supplied list.
     * 
     * @param <E> The type of the list elements.
     * @param list The list to slice.
     * @param range The range to slice.
     * @return The slice of the list.
     */
	@MixinMethod
	public static <E> List<E> safeSubList(List<E> list, @Nullable String range) {
		if (range == null || range.equals("") || range.equals("null")) {
			return list;
		}
		// A dash is treated as the range separator, so "2-5" means the same as "2..5". Negative
		// bounds therefore cannot be written.
		String normalizedRange = StringUtils.replace(range, "-", "..");
		String[] rangeData = StringUtils.splitByWholeSeparator(
			normalizedRange, "..");
		// A single piece means an open or one-item range. "..3" becomes ["", "3"], "3.." becomes
		// ["3", ""], and "3" becomes ["3", "3"].
		if (rangeData.length == 1) {
			if (normalizedRange.startsWith("..")) {
				rangeData = new String[] {
					"", rangeData[0]
				};
			} else if (normalizedRange.endsWith("..")) {
				rangeData = new String[] {
					rangeData[0], ""
				};
			} else {
				rangeData = new String[] {
					rangeData[0], rangeData[0]
				};
			}
		}
		// More than one separator, as in "1..2..3", yields three pieces and returns the whole list
		// unchanged.
		if (rangeData.length != 2) {
			return list;
		}
		int size = list.size();
		// Bounds are 1-based. A blank or non-numeric start parses as 0 and clamps to index 0.
		int firstItem = Math.max(NumberUtils.toInt(rangeData[0]) - 1, 0);
		// A blank or non-numeric end defaults to the list size, and an end past the list is
		// clamped. With size 5, "2..9" gives first 1 and last 4, which is subList(1, 5).
		int lastItem = Math.min(NumberUtils.toInt(rangeData[1], size) - 1,
			size - 1);
		// A reversed range such as "4..2", or a start beyond the list, gives an empty list instead
		// of an exception.
		if (firstItem > lastItem) {
			return Collections.emptyList();
		}
		// subList returns a view backed by the supplied list, not a copy.
		return list.subList(firstItem, lastItem + 1);
	}
	
    /**
     * Converts a string into a valid Java class name.
     * 
     * @param string The supplied string.
     * @return The valid class name.
     */
    @MixinMethod(documented = true)
    public static String toValidClassName(String string) {
    	// A null argument fails here with a NullPointerException before reaching ClassHelper.
    	Preconditions.checkNotNull(string);
        return ClassHelper.toValidClassName(string);
    }

    /**
     * Converts a string into a valid Java field name.
     * 
     * @param string The supplied string.
     * @return The valid field name.
     */
    @MixinMethod(documented = true)
    public static String toValidFieldName(String string) {
    	Preconditions.checkNotNull(string);
        return ClassHelper.toValidFieldName(string);
    }
    
    /**
     * Gets the supplied Data Type Java type.
     * 
     * @param dataType The supplied Data Type.
     * @return The Java type
     */
    @MixinMethod(documented = true)
    public static String getJavaType(@MixinConverter(StringToDataType.class) DataType dataType) {
        return dataType.getJavaTypeName();
    }
    
    /**
     * Gets whether the Data Type is localized or should be.
     * 
     * @param dataType The Data Type to evaluate.
     * @return True if the Data Type is localized.
     */
    @MixinMethod(documented = true)
    public static boolean isLocalizedType(@MixinConverter(StringToDataType.class) DataType dataType) {
        return dataType.isLocalized();
    }
    
    /**
     * Gets whether the Data Type is a date/time type.
     * 
     * @param dataType The Data Type to evaluate.
     * @return True if the Data Type is a date/time type.
     */
    @MixinMethod(documented = true)
    public static boolean isDateTimeType(@MixinConverter(StringToDataType.class) DataType dataType) {
    	return dataType.getKind() == DataKind.DATE_TIME;
    }

    /**
     * Gets whether the Data Type is a numeric type.
     * 
     * @param dataType The Data Type to evaluate.
     * @return True if the Data Type is a numeric type.
     */
    @MixinMethod(documented = true)
    public static boolean isNumericType(@MixinConverter(StringToDataType.class) DataType dataType) {
    	return dataType.getKind() == DataKind.NUMERIC;
    }

    /**
     * Gets whether the Data Type is a binary type.
     * 
     * @param dataType The Data Type to evaluate.
     * @return True if the Data Type is a binary type.
     */
    @MixinMethod(documented = true)
    public static boolean isBinaryType(@MixinConverter(StringToDataType.class) DataType dataType) {
    	return dataType.getKind() == DataKind.BLOB;
    }

	@MixinMethod(documented = true)
    public static boolean isMany(Element role) {
        return RoleElements.getMaxCardinality(role) == Cardinality.MANY;
    }
	
    @MixinMethod(documented = true)
    public static boolean isUnaryPredicate(@MixinConverter(StringToAttributePredicate.class) AttributePredicate predicate) {
        return predicate.isUnary();
    }
    
    /**
     * Returns the complete path to the file, concatenating the directory path, the file name
     * and the exact file extension.
     * 
     * @param path the directory that points into the path where the file is supposed to be
     * @param file the name of the file without extension
     * @param extension the extension of the file; a starting dot '.' is added if missing
     * @return The relative file path, using '/' as separator.
     */
    @MixinMethod(documented = true)
    public static String getFilePath(String path, String file, String extension) {
    	String realPath = path;
		// A trailing separator is ensured so the file name is not glued onto the last directory.
		if (!path.endsWith(File.separator) && !path.endsWith("/")) {
			realPath = realPath + "/";
		}
		// A single leading separator is stripped so the result is relative. For example, "/out",
		// "Foo", "txt" gives "out/Foo.txt".
		realPath = StringUtils.removeStart(realPath, File.separator);
		realPath = StringUtils.removeStart(realPath, "/");
		// Platform separators are turned into '/', so "gen\src" on Windows becomes "gen/src/".
		realPath = StringUtils.replace(realPath, File.separator, "/");
		// "java" and ".java" both end up as ".java".
		if (!extension.startsWith(".")) {
			extension = "." + extension;
		}
		return realPath + file + extension;
    }
}
