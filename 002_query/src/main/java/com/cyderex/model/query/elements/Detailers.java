package com.cyderex.model.query.elements;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.cyderex.model.query.Explorer;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.dom4j.Element;

/**
 * Static factory for detailers. Built-in element types come from a fixed registry keyed by element
 * name, while plug-in components and events get a generic detailer.
 */
public final class Detailers {
	
	/**
	 * Element name to detailer constructor. The map is immutable once the static block finishes,
	 * so lookups need no locking.
	 */
	private static final Map<String,Constructor<? extends AbstractDetailer>> DETAILERS;
	static {
		// ImmutableMap.Builder.build fails on duplicate keys, so two detailer classes annotated
		// with the same element name make class initialization fail.
		ImmutableMap.Builder<String,Constructor<? extends AbstractDetailer>> b = ImmutableMap.builder();
		register(b, ActionDetailer.class);
		register(b, AreaDetailer.class);
		register(b, BackEventDetailer.class);
		register(b, ErrorEventDetailer.class);
		register(b, ErrorPortDefinitionDetailer.class);
		register(b, InputPortDefinitionDetailer.class);
		register(b, InputPortDetailer.class);
		register(b, JumpEventDetailer.class);
		register(b, LandingEventDetailer.class);
		register(b, MasterContainerDetailer.class);
		register(b, ModuleDetailer.class);
		register(b, OnSelectEventDetailer.class);
		register(b, OnLoadEventDetailer.class);
		register(b, OnSubmitEventDetailer.class);
		register(b, OutputPortDefinitionDetailer.class);
		register(b, OutputPortDetailer.class);
		register(b, PageDetailer.class);
		register(b, ScreenDetailer.class);
		register(b, ScreenSetDetailer.class);
		register(b, SetContextEventDetailer.class);
		register(b, SuccessEventDetailer.class);
		register(b, SuccessPortDefinitionDetailer.class);
		register(b, ToolbarDetailer.class);
		register(b, WRChainCollectorDetailer.class);
		register(b, WRPageCollectorDetailer.class);
		DETAILERS = b.build();
	}
	
	private Detailers() {}
	
	private static void register(
			ImmutableMap.Builder<String,Constructor<? extends AbstractDetailer>> builder,
			Class<? extends AbstractDetailer> detailerClass) {
		try {
			// A class without @DetailedElement gives a null annotation here, and the resulting
			// exception is rethrown. Every registered class must carry the annotation and a public
			// (Element, Explorer) constructor.
			String elementName = detailerClass.getAnnotation(DetailedElement.class).value();
			Constructor<? extends AbstractDetailer> ctor = 
					detailerClass.getConstructor(Element.class, Explorer.class);
			builder.put(elementName, ctor);
		} catch (Exception e) {
			// Any failure here happens during static initialization, so the whole Detailers class
			// becomes unusable.
			throw Throwables.propagate(e);
		}
	}
	
	/**
	 * Tells whether the argument element type is supported in 
	 * {@link #createForRegisteredParameterHolder(Element, Explorer)}.
	 * @param elementType an element type, not {@code null}
	 * @return {@code true} if the element type is supported, {@code false} otherwise
	 */
	public static boolean isRegisteredParameterHolderType(String elementType) {
		Preconditions.checkNotNull(elementType);
		return DETAILERS.containsKey(elementType);
	}
	
	/**
	 * Creates a detailer for the argument parameter holder element, assumed to
	 * be a built-in parameter holder or module element type.
	 * @param element a non-{@code null} element with type for which an 
	 * {@link #isRegisteredParameterHolderType(String) alike} method returns  
	 * {@code true}.
	 * @param explorer the associated explorer. 
	 * @return a concrete detailer as specified above
	 * @throws IllegalArgumentException if the argument element type is unknown
	 */
	public static AbstractDetailer createForRegisteredParameterHolder(
			Element element, Explorer explorer) {
		Preconditions.checkNotNull(explorer);
		// The lookup uses the element's local name, so a null element fails here with a
		// NullPointerException rather than the argument check below.
		Constructor<? extends AbstractDetailer> ctor = DETAILERS.get(element.getName());
		Preconditions.checkArgument(ctor != null, "Unknown built-in element - %s", element);
		try {
			return ctor.newInstance(element, explorer);
		} catch (Exception e) {
			// Reflection wraps constructor failures, for example in InvocationTargetException;
			// propagate rethrows checked exceptions as RuntimeException.
			throw Throwables.propagate(e);
		}
	}
	
	/**
	 * Creates a detailer for the argument if component, assumed to
	 * be a plug-in if component specialization or module element type.
	 * @param ifComp a non-{@code null} if component 
	 * @param explorer the associated explorer. 
	 * @return a concrete detailer as specified above
	 */
	public static AbstractDetailer createForPluginIFComponent(Element ifComp, Explorer explorer) {
		return new IFComponentDetailer(ifComp, explorer);
	}
	
	/**
	 * Creates a detailer for the argument event, assumed to
	 * be a plug-in event specialization or module element type.
	 * @param event a non-{@code null} event element 
	 * @param explorer the associated explorer. 
	 * @return a concrete detailer as specified above
	 */
	public static AbstractDetailer createForPluginEvents(Element event, Explorer explorer) {
		return new EventDetailer(event, explorer);
	}

}
