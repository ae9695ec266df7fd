package com.cyderex.model.query;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.cyderex.commons.dom4j.Documents;
import com.cyderex.commons.dom4j.Elements2;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.commons.transform.groovy.GroovyRunner;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.Constants;
import com.cyderex.model.ModelDocuments;
import com.cyderex.model.ProjectType;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.problems.IllegalIdException;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.mixin.IterableToCollection;
import com.cyderex.model.query.mixin.OptionalToNullable;
import com.cyderex.model.query.mobile.MobileExplorer;
import com.cyderex.model.query.web.WebExplorer;
import com.cyderex.model.query.webnew.NewWebExplorer;
import com.cyderex.model.query.webold.OldWebExplorer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

public abstract class Explorer extends AbstractExplorer {

	/**
	 * These four explorers are created here for every Explorer; the rest are reached through
	 * intModel() or ifComponentTypes(), which subclasses supply.
	 */
	private final DomainModelExplorer domainModelExplorer =
			new DomainModelExplorer( this );
	private final EventTypesExplorer eventTypesExplorer = new EventTypesExplorer( this );
	private final ValidationRuleTypesExplorer validationRuleTypesExplorer =
			new ValidationRuleTypesExplorer( this );
	private final StylesExplorer stylesExplorer = new StylesExplorer( this );

	// registers the model namespaces for XPath evaluation
	static {
		Map< String, String> nsURIs = DocumentFactory.getInstance().getXPathNamespaceURIs();
		if ( nsURIs == null )
			nsURIs = Maps.newHashMap();
		nsURIs.put( Constants.BPM_NS.getPrefix(), Constants.BPM_NS.getURI() );
		nsURIs.put( Constants.LAYOUT_NS.getPrefix(), Constants.LAYOUT_NS.getURI() );
		nsURIs.put( Constants.MAPPING_NS.getPrefix(), Constants.MAPPING_NS.getURI() );
		nsURIs.put( Constants.TEMP_NS.getPrefix(), Constants.TEMP_NS.getURI() );
		nsURIs.put( Constants.XSD_NS.getPrefix(), Constants.XSD_NS.getURI() );
		DocumentFactory.getInstance().setXPathNamespaceURIs( nsURIs );
	}

	protected Explorer(
			Context context ) {
		super( context );
	}

	public final DomainModelExplorer domainModel() {
		return domainModelExplorer;
	}

	public abstract AbstractDataMappingExplorer< ?> dataMapping();

	public abstract AbstractInteractionModelExplorer< ?> intModel();

	public final LocalesExplorer locales() {
		return intModel().locales();
	}

	public AbstractPanelPropagationExplorer< ?> panelPropagation() {
		return intModel().panelPropagation();
	}

	public abstract AbstractLayoutModelExplorer< ?> layoutModel();

	public final ExpressionsExplorer expressions() {
		return intModel().expressions();
	}

	public final ConditionalExpressionsExplorer conditionalExpressions() {
		return intModel().conditionalExpressions();
	}

	public final ValidationExplorer validation() {
		return intModel().validation();
	}

	public final ChainsExplorer chains() {
		return intModel().chains();
	}

	public final EnsemblesExplorer ensembles() {
		return intModel().ensembles();
	}

	public abstract AbstractContentFilesExplorer< ?> contentFiles();

	public abstract AbstractCommonIFComponentTypesExplorer ifComponentTypes();

	public final AbstractViewComponentTypesExplorer viewComponentTypes() {
		return ifComponentTypes().viewComponents();
	}

	public final AbstractOperationTypesExplorer operationTypes() {
		return ifComponentTypes().operations();
	}

	public final EventTypesExplorer eventTypes() {
		return eventTypesExplorer;
	}

	public final ValidationRuleTypesExplorer validationRuleTypes() {
		return validationRuleTypesExplorer;
	}

	public final StylesExplorer styles() {
		return stylesExplorer;
	}

	/**
	 * Each asXxx() throws by default; only a subclass for that model kind is expected to override
	 * it and return itself.
	 */
	public WebExplorer asWeb() {
		throw new IllegalStateException( "Not exploring a Web-IFML model" );
	}

	public OldWebExplorer asOldWeb() {
		throw new IllegalStateException( "Not exploring an old-style Web-IFML model" );
	}

	public NewWebExplorer asNewWeb() {
		throw new IllegalStateException( "Not exploring a new-style Web-IFML model" );
	}

	public MobileExplorer asMobile() {
		throw new IllegalStateException( "Not exploring a Mobile-IFML model" );
	}

	public@MixinMethod( documented = true ) Set< String> getTargetPlatforms() {
		return context.getTargetPlatforms();
	}

	/**
	 * Returns a Web-IFML model element by id, by looking up in the project
	 * document. A null id is not allowed, but an id can have an invalid value:
	 * {@link #getByIdOptional(String)} returns an absent element in this case,
	 * instead of throwing an exception.
	 * @param id element id
	 * @return the corresponding element
	 */
	public@MixinMethod( documented = true ) Element getById( String id ) {
		Preconditions.checkNotNull( id );

		Element result = ModelDocuments.getById( context.getProject().getDocument(), id );
		// A missing element is an error here; callers that can accept absence use
		// getByIdOptional(String).
		if ( result == null )
			throw new IllegalIdException( "Invalid id '" + id + "'" );

		return result;
	}

	/**
	 * Similar to {@link #getById(String)} but it returns an Optional.
	 * @param id element id
	 * @return the corresponding element, or <code>Optional.absent()</code>
	 */
	public@MixinMethod( documented = true )@MixinConverter( OptionalToNullable.class ) Optional< Element> getByIdOptional(
			String id ) {
		Preconditions.checkNotNull( id );

		Element result = ModelDocuments.getById( context.getProject().getDocument(), id );
		return Optional.fromNullable( result );
	}

	/**
	 * Similar to {@link #getById(String)} but it retrieves the element
	 * from the value of an id reference attribute, as a "Single" relationship.
	 * @param element element having an id reference attribute
	 * @param idrefAttributeName name of the id reference attribute
	 * @return the element referenced by the attribute
	 */
	public@MixinMethod Element getById( Element element, String idrefAttributeName ) {
		Preconditions.checkNotNull( idrefAttributeName );

		String id = element.attributeValue( idrefAttributeName );
		// A missing attribute is treated as a malformed model, while an id that matches nothing
		// throws from doGetById.
		if ( id == null )
			throw new MalformedModelException(
					String.format(
							"Element has no '%s' id reference - %s",
							idrefAttributeName,
							element ) );

		return doGetById( element.getDocument(), element, id, idrefAttributeName );
	}

	/**
	 * Similar to {@link #getById(Element, String)} but it returns an Optional.
	 * @param element element having an id reference attribute
	 * @param idrefAttributeName name of the id reference attribute
	 * @return the element referenced by the attribute, or
	 * <code>Optional.absent()</code> if the attribute is missing
	 */
	public@MixinMethod@MixinConverter( OptionalToNullable.class ) Optional< Element> getByIdOptional(
			Element element, String idrefAttributeName ) {
		Preconditions.checkNotNull( idrefAttributeName );

		String id = element.attributeValue( idrefAttributeName );
		// Only a missing attribute gives absent; a present attribute holding an unknown id still
		// throws.
		if ( id == null )
			return Optional.absent();

		return Optional.of( doGetById( element.getDocument(), element, id, idrefAttributeName ) );
	}

	/**
	 * Similar to {@link #getById(Element, String)} but it retrieves the element
	 * from the value of an attribute of type "IDREFS". The resulting elements are
	 * the union of the elements referenced by each token in the attribute.
	 * <p>
	 * Null entries never appear in the resulting Iterable: an invalid id makes
	 * the Iterable throw an exception when it is iterated.
	 * @param element element having an "IDREFS" attribute
	 * @param idrefsAttributeName name of the "IDREFS" attribute
	 * @return
	 */
	public@MixinMethod@MixinConverter( IterableToCollection.class ) Iterable< Element> getByIds(
			Element element, String idrefsAttributeName ) {
		Preconditions.checkNotNull( idrefsAttributeName );

		Iterable< Element> result = doGetByIds( element, idrefsAttributeName );
		// Emptiness is checked by iterating the lazy result, which resolves every token, so an
		// invalid id throws here already rather than later.
		if ( Iterables.isEmpty( result ) )
			throw new MalformedModelException(
					String.format(
							"Element has no '%s' id reference list - %s",
							idrefsAttributeName,
							element ) );

		return result;
	}

	/**
	 * Similar to {@link #getByIdOptional(Element, String)} but it retrieves the
	 * elements from the value of an attribute of type "IDREFS".
	 * @param element
	 * @param idrefsAttributeName
	 * @return all the elements referenced from the attribute
	 */
	public@MixinMethod@MixinConverter( IterableToCollection.class ) Iterable< Element> getByIdsOptional(
			final Element element, String idrefsAttributeName ) {
		Preconditions.checkNotNull( idrefsAttributeName );

		return doGetByIds( element, idrefsAttributeName );
	}

	private Iterable< Element> doGetByIds(
			final Element element, final String idrefsAttributeName ) {
		// final constant used by function
		final Document document = element.getDocument();

		// The result is a lazy view: ids are resolved on every iteration, and an invalid id throws
		// only when its entry is reached.
		return Iterables.transform(
				Elements2.attributeTokens( element, idrefsAttributeName ),
				new Function< String, Element>() {

					@Override
					public Element apply( String id ) {
						return doGetById( document, element, id, idrefsAttributeName );
					}
				} );
	}

	private Element doGetById(
			Document document, Element element, String id, String idrefAttributeName ) {
		Element result = ModelDocuments.getById( document, id );
		if ( result == null )
			throw new MalformedModelException(
					String.format(
							"Element '%s' reference(s) contain the invalid id '%s' - %s",
							idrefAttributeName,
							id,
							element ) );

		return result;
	}

	/**
	 * Retrieves elements referencing the specified element from an idref attribute,
	 * i.e.: searches elements having an attribute with this qualified name having
	 * the same value as the specified element's id.
	 * @param element the referenced element (having an id)
	 * @param idrefAttributeName a qualified name, no asterisk accepted
	 * @return
	 */
	public Collection< Element> getByIdRef(
			final Element element, String idrefAttributeName ) {
		String id = element.attributeValue( "id" );
		// The element must carry an id; the three-argument overload below passes a null id through
		// without this check.
		if ( id == null )
			throw new MalformedModelException( String.format( "Element has no id - %s", element ) );

		return ModelDocuments.getByIdRef( element.getDocument(), id, QName.get( idrefAttributeName ) );
	}

	/**
	 * Retrieves elements referencing the specified element from an idref attribute,
	 * i.e.: searches elements with the given name having an attribute with this
	 * qualified name having the same value as the specified element's id.
	 * @param element the referenced element (having an id)
	 * @param idrefAttributeName a qualified name, no asterisk accepted
	 * @param idrefElementName the qualified name of the referencing elements
	 * @return
	 */
	public Collection< Element> getByIdRef(
			final Element element, String idrefAttributeName, String idrefElementName ) {
		String id = element.attributeValue( "id" );
		return ModelDocuments.getByIdRef( element.getDocument(), id, QName.get( idrefAttributeName ), QName.get( idrefElementName ) );
	}

	public@MixinMethod( documented = true, name = "getContentFile" ) File getContentFile(
			String path ) {
		return doGetContentFileInfo( path ).getFile();
	}

	public@MixinMethod( documented = true, name = "getContentFileOptional" )@MixinConverter( OptionalToNullable.class ) Optional< File> getContentFileOptional(
			String path ) {
		ContentFileInfo info = doGetContentFileInfoOptional( path );
		return info != null
			? Optional.of( info.getFile() )
			: Optional.< File> absent();
	}

	public File getContentFile( Element element, String pathAttributeName ) {
		return doGetContentFileInfo( element, pathAttributeName ).getFile();
	}

	public Optional< File> getContentFileOptional(
			Element element, String pathAttributeName ) {
		ContentFileInfo info = doGetContentFileInfoOptional( element, pathAttributeName );
		return info != null
			? Optional.of( info.getFile() )
			: Optional.< File> absent();
	}

	public CharSource getContentFileCharSource( String path ) {
		return doGetContentFileInfo( path ).getCharSource();
	}

	public CharSource getContentFileCharSource(
			Element element, String pathAttributeName ) {
		return doGetContentFileInfo( element, pathAttributeName ).getCharSource();
	}

	public Optional< CharSource> getContentFileCharSourceOptional(
			String path ) {
		ContentFileInfo info = doGetContentFileInfoOptional( path );
		return info != null
			? Optional.of( info.getCharSource() )
			: Optional.< CharSource> absent();
	}

	public Optional< CharSource> getContentFileCharSourceOptional(
			Element element, String pathAttributeName ) {
		ContentFileInfo info = doGetContentFileInfoOptional( element, pathAttributeName );
		return info != null
			? Optional.of( info.getCharSource() )
			: Optional.< CharSource> absent();
	}

	private ContentFileInfo doGetContentFileInfo( String path ) {
		Preconditions.checkNotNull( path );
		File file = contentFiles().getFile( path );
		// Unlike the element-based lookup, a path given directly must name an existing file, not
		// just a non-null one.
		Preconditions.checkArgument( file.exists(), "Invalid file path '%s'", path );
		return new ContentFileInfo( path, file );
	}

	private ContentFileInfo doGetContentFileInfo(
			Element element, String pathAttributeName ) {
		Preconditions.checkNotNull( pathAttributeName );

		String path = element.attributeValue( pathAttributeName );
		if ( path == null )
			throw new MalformedModelException(
					String.format(
							"Element has no '%s' path reference - %s",
							pathAttributeName,
							element ) );

		return doGetContentFileInfo( element, path, pathAttributeName );
	}

	@Nullable
	private ContentFileInfo doGetContentFileInfoOptional( String path ) {
		Preconditions.checkNotNull( path );
		File file = contentFiles().getFile( path );
		// A file that does not exist gives null, which the public callers turn into an absent
		// Optional.
		return file.exists()
			? new ContentFileInfo( path, file )
			: null;
	}

	@Nullable
	private ContentFileInfo doGetContentFileInfoOptional(
			Element element, String pathAttributeName ) {
		Preconditions.checkNotNull( pathAttributeName );

		String path = element.attributeValue( pathAttributeName );
		if ( path == null )
			return null;

		return doGetContentFileInfo( element, path, pathAttributeName );
	}

	private ContentFileInfo doGetContentFileInfo(
			Element element, String path, String pathAttributeName ) {
		File file = contentFiles().getFile( path );
		// Only a null File is rejected here; a File that does not exist on disk is still returned.
		if ( file == null )
			throw new MalformedModelException(
					String.format(
							"Element '%s' references the invalid web content file '%s' - %s",
							pathAttributeName,
							path,
							element ) );

		return new ContentFileInfo( path, file );
	}

	private final class ContentFileInfo {

		private final String path;
		@Nullable private File file;

		private ContentFileInfo( String path, @Nullable File file ) {
			this.path = path;
			this.file = file;
		}

		/**
		 * Synchronized so concurrent callers resolve a null file lazily only once; the file is
		 * kept after the first lookup.
		 */
		synchronized File getFile() {
			if ( file == null )
				file = contentFiles().getFile( path );

			return file;
		}

		/**
		 * The char source is looked up again on every call and is not cached like the file.
		 */
		CharSource getCharSource() {
			return contentFiles().getCharSource( path );
		}
	}

	public Optional< String> getExternalProjectId( Element element ) {
		// Walks up the ancestors until one declares an owner project id; absent when the root is
		// reached without one.
		Optional< String> ownerProjectId = MElements.getOwnerProjectId( element );
		if ( ownerProjectId.isPresent() )
			return ownerProjectId;

		Element parent = element.getParent();
		if ( parent != null )
			return getExternalProjectId( parent );

		return Optional.absent();
	}

	/**
	 * Returns the <b>Project Type</b> of this model.
	 * @return
	 */
	public ProjectType getProjectType() {
		return context.getProjectType();
	}

	public final Document parseXMLFile(
			File file ) throws IOException, DocumentException {
		return Documents.parse( Files.asByteSource( file ), doGetDocumentFactory() );
	}

	public final Document parseXMLString( String text ) throws DocumentException {
		return Documents.parse( text, doGetDocumentFactory() );
	}

	private DocumentFactory doGetDocumentFactory() {
		return context.getDocumentFactorySupplier().get();
	}

	public final Object evaluateScript(
			String scriptText, Map< String, ?> variables ) throws TransformException {
		return context.getDefaultGroovyRunner().evaluateScript( scriptText, variables );
	}

	public final GroovyRunner.Result evaluateTemplate(
			File templateFile, Map< String, ?> variables, String... outputVariables )
					throws TransformException {
		try {
			return context.getDefaultGroovyRunner().evaluateTemplate(
					templateFile.toURI().toURL(),
					Charset.defaultCharset(),
					variables,
					ImmutableSet.copyOf( outputVariables ) );
		} catch ( MalformedURLException e ) {
			// The checked URL exception is rethrown unchecked, so callers only need to handle
			// TransformException.
			throw Throwables.propagate( e );
		}
	}
}
