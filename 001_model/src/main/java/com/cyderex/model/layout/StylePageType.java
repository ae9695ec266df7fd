/*
 * Names the special style pages, each with a file suffix and a layout-namespace attribute, and
 * looks them up by suffix through an immutable map built once when the enum is initialized.
 */
package com.cyderex.model.layout;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.cyderex.model.Constants;

import java.util.Map;

import org.dom4j.QName;

public enum StylePageType {
		ERROR("error", QName.get("errorPage", Constants.LAYOUT_NS)), //$NON-NLS-1$
		EXPIRE("expire", QName.get("expirePage", Constants.LAYOUT_NS)), //$NON-NLS-1$
		LOGIN("login", QName.get("loginPage", Constants.LAYOUT_NS)); //$NON-NLS-1$
		
		// suffix mappings
		private static final Map<String, StylePageType> BY_FILE_SUFFIX;
		static {
			// Building throws if two constants share a suffix, which fails class initialization.
			final ImmutableMap.Builder<String, StylePageType> byFileSuffix= ImmutableMap.builder();
			for (final StylePageType type : values()) {
				byFileSuffix.put(type.fileSuffix, type);
			}
			BY_FILE_SUFFIX= byFileSuffix.build();
		}
		
		private final String fileSuffix;
		private final QName attributeQName;
		
		private StylePageType(String fileSuffix, QName attributeQName) {
			this.fileSuffix= fileSuffix;
			this.attributeQName= attributeQName;
		}
		
		public String getFileSuffix() {
			return fileSuffix;
		}
		
		public QName getAttributeQName() {
			return attributeQName;
		}
		
		/**
		 * A null suffix throws NullPointerException; an unknown one returns false.
		 */
		public static boolean isFileSuffix(String fileSuffix) {
			// argument validation
			Preconditions.checkNotNull(fileSuffix);
			// search for associated style page type
			return BY_FILE_SUFFIX.containsKey(fileSuffix);
		}
		
		/**
		 * An unknown suffix throws IllegalArgumentException, while forFileSuffix("login") returns
		 * LOGIN.
		 */
		public static StylePageType forFileSuffix(String fileSuffix) {
			// argument validation
			Preconditions.checkNotNull(fileSuffix);
			// search for associated style page type
			final StylePageType result= BY_FILE_SUFFIX.get(fileSuffix);
			// check search success
			Preconditions.checkArgument(result != null, "Invalid style page file suffix '%s'", fileSuffix); //$NON-NLS-1$
			// return result
			return result;
		}
	}
