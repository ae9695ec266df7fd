/*
 * Answers locale questions about the project's interaction model for script callers. It finds the
 * default locale element, builds ISO codes from the language and country attributes, and derives a
 * formatting pattern for a locale and data type. Both getPattern overloads look up the locale's
 * pattern configuration and pass it to doGetPattern. For boolean and date/time types that method
 * returns the stored pattern text; for number types it returns either the stored pattern or one
 * built by a JDK DecimalFormat configured from the configuration's attributes. An empty string
 * comes back when no configuration exists, when the configuration has deviceDefault set, or when
 * the type has no branch.
 */
package com.cyderex.model.query;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.elements.LocaleElements;
import com.cyderex.model.elements.PatternConfigurationElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.domain.TypeInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang.math.NumberUtils;
import org.dom4j.Element;

public final class LocalesExplorer extends
        AbstractSpecialExplorer<Explorer> {

    LocalesExplorer(Explorer explorer) {
        super(explorer);
    }

    /**
     * Resolves the element whose id is "defaultLocale" inside the interaction model of the current
     * context project, using the wrapped explorer.
     */
    @MixinMethod(name = "getDefaultLocale", documented = true)
    public Element getDefault() {
        Element intModel = WebProjectElements.getInteractionModel(context.getProject());
        return explorer.getById(intModel, "defaultLocale");
    }

    /**
     * Language is required and country is optional: language "de" with country "CH" gives "de_CH",
     * and language "de" alone gives "de". A missing or empty language raises
     * MalformedModelException.
     */
    @MixinMethod(documented = true)
    public String getISOCode(Element locale) {
        LocaleElements.checkArgument(locale);
        final String lang = locale.attributeValue("language");
        if (Strings.isNullOrEmpty(lang)) {
            throw new MalformedModelException("Missing language on locale - " + locale);
        }
        final String country = locale.attributeValue("country");
        if (Strings.isNullOrEmpty(country)) {
            return lang;
        }
        return lang + '_' + country;
    }

    /**
     * Unlike the typeRef overload, this one does not check whether the type is localized. A null
     * type fails fast before any configuration lookup.
     */
    public String getPattern(Element locale, DataType type) {
        Preconditions.checkNotNull(type);
        final Optional<Element> patternConf = LocaleElements.getPatternConfiguration(locale, type);
        if (!patternConf.isPresent()) {
            return "";
        }
        return doGetPattern(locale, patternConf.get(), type);
    }

    /**
     * The reference is resolved to its base type first, so a type that is not localized returns ""
     * without reading the locale's configuration.
     */
    @MixinMethod(name = "getLocalePattern", documented = true)
    public String getPattern(Element locale, String typeRef) {
        final TypeInfo typeInfo = explorer.domainModel().getType(typeRef);
        if (!typeInfo.getBaseType().isLocalized()) {
            return "";
        }
        final Optional<Element> patternConf = LocaleElements.getPatternConfiguration(locale, typeRef);
        if (!patternConf.isPresent()) {
            return "";
        }
        return doGetPattern(locale, patternConf.get(), typeInfo.getBaseType());
    }

    private String doGetPattern(Element locale, Element patternConf, DataType baseType) {
        // deviceDefault="true" overrides every other setting and yields "" for all types.
        if ("true".equals(patternConf.attributeValue("deviceDefault"))) {
            return "";
        }
        switch (baseType) {
        case BOOLEAN:
            return patternConf.attributeValue("pattern", "");
        case DATE:
            return patternConf.attributeValue("pattern", "");
        case TIMESTAMP:
            return patternConf.attributeValue("pattern", "");
        case TIME:
            return patternConf.attributeValue("pattern", "");
        case DECIMAL:
            return doGetDecimalPattern(patternConf, doGetJavaLocale(locale));
        case FLOAT:
            return doGetFloatPattern(patternConf, doGetJavaLocale(locale));
        case INTEGER:
            return doGetIntegerPattern(patternConf, doGetJavaLocale(locale));
        default:
            return "";
        }
    }

    /**
     * Missing attributes become empty strings, so a locale with only a language yields a Java
     * Locale with an empty country.
     */
    private Locale doGetJavaLocale(Element locale) {
        return new Locale(locale.attributeValue("language", ""),
                locale.attributeValue("country", ""));
    }

    /**
     * An explicit pattern wins when useNumberPattern is "true". Otherwise digit counts come from
     * attributes that NumberUtils.toInt turns into 0 when they are absent or not numeric. The
     * maximum is set before the minimum, and DecimalFormat raises the maximum to any larger
     * minimum. Example for an English locale with maxDecimal 2, minDecimal 1, minInteger 1 and the
     * thousand separator on: the pattern is "#,##0.0#", or "0.0#" with the separator off.
     */
    private String doGetDecimalPattern(Element patternConf, Locale locale) {
        assert PatternConfigurationElements.is(patternConf);
        if (patternConf.attributeValue("useNumberPattern", "").equals(
                "true")) {
            return patternConf.attributeValue("pattern", "");
        }
        // The locale's default number format supplies the separators; the attributes below
        // override only digit counts and grouping.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(locale);
        format.setMaximumFractionDigits(NumberUtils.toInt(patternConf
                .attributeValue("maxDecimal")));
        format.setMinimumFractionDigits(NumberUtils.toInt(patternConf
                .attributeValue("minDecimal")));
        format.setMinimumIntegerDigits(NumberUtils.toInt(patternConf
                .attributeValue("minInteger")));
        // Grouping size 3 with grouping on writes a separator every three integer digits, as in
        // "#,##0". Size 0 with grouping off removes the separator from the pattern.
        if (patternConf.attributeValue("useThousandSeparator", "").equals(
                "true")) {
            format.setGroupingSize(3);
            format.setGroupingUsed(true);
        } else {
            format.setGroupingSize(0);
            format.setGroupingUsed(false);
        }
        return format.toPattern();
    }

    /**
     * Follows the same steps as the decimal pattern, so for the same attributes and locale FLOAT
     * and DECIMAL produce identical patterns.
     */
    private String doGetFloatPattern(Element patternConf, Locale locale) {
        assert PatternConfigurationElements.is(patternConf);
        if (patternConf.attributeValue("useNumberPattern", "").equals(
                "true")) {
            return patternConf.attributeValue("pattern", "");
        }
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(locale);
        format.setMaximumFractionDigits(NumberUtils.toInt(patternConf
                .attributeValue("maxDecimal")));
        format.setMinimumFractionDigits(NumberUtils.toInt(patternConf
                .attributeValue("minDecimal")));
        format.setMinimumIntegerDigits(NumberUtils.toInt(patternConf
                .attributeValue("minInteger")));
        if (patternConf.attributeValue("useThousandSeparator", "").equals(
                "true")) {
            format.setGroupingSize(3);
            format.setGroupingUsed(true);
        } else {
            format.setGroupingSize(0);
            format.setGroupingUsed(false);
        }
        return format.toPattern();
    }

    /**
     * Starts from the locale's integer format, so the pattern has no fraction part. Only
     * minInteger and grouping come from the configuration; for example, minInteger 3 with no
     * separator gives "000".
     */
    private String doGetIntegerPattern(Element patternConf, Locale locale) {
        assert PatternConfigurationElements.is(patternConf);
        if (patternConf.attributeValue("useNumberPattern", "").equals(
                "true")) {
            return patternConf.attributeValue("pattern", "");
        }
        DecimalFormat format = (DecimalFormat) NumberFormat.getIntegerInstance(locale);
        format.setParseIntegerOnly(true);
        format.setMinimumIntegerDigits(NumberUtils.toInt(patternConf.attributeValue(
                "minInteger", "")));
        if (patternConf.attributeValue("useThousandSeparator", "").equals(
                "true")) {
            format.setGroupingSize(3);
            format.setGroupingUsed(true);
        } else {
            format.setGroupingSize(0);
            format.setGroupingUsed(false);
        }
        return format.toPattern();
    }
}
