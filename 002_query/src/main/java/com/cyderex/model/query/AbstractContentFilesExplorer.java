package com.cyderex.model.query;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.query.mixin.OptionalCharsetToString;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Instances of this class are used to access content files.
 * 
 * @param <X> the type of the explorer
 */
public abstract class AbstractContentFilesExplorer<X extends Explorer> extends AbstractSpecialExplorer<X> {

	protected AbstractContentFilesExplorer(X explorer) {
		super(explorer);
	}

	/**
	 * Gets a byte source reading a file of the project (e.g. xml).
	 * 
	 * @param relativePath
	 *            the path name of the file
	 * @return the byte source of the file
	 */
	public ByteSource getByteSource(String relativePath) {
		return Files.asByteSource(getFile(relativePath));
	}
	
	public ByteSink getByteSink(String relativePath, FileWriteMode... modes) {
		return Files.asByteSink(getFile(relativePath), modes);
	}
	
	/**
	 * Gets a char source reading a file of the project (e.g. xml) with its
	 * computed encoding.
	 * 
	 * @param relativePath
	 *            the path name of the file
	 * @return the char source of the file
	 */
	public CharSource getCharSource(String relativePath) {
		// The charset is chosen by the relative path, while the file itself may come from the
		// enterprise project.
		Charset charset = getComputedEncoding(relativePath);
		return Files.asCharSource(getFile(relativePath), charset);
	}
	
	public CharSink getCharSink(String relativePath, FileWriteMode... modes) {
		Charset charset = getComputedEncoding(relativePath);
		return Files.asCharSink(getFile(relativePath), charset, modes);
	}
	
	public File getFile(String relativePath){
		Preconditions.checkNotNull(relativePath);
		// The local project file is preferred; the enterprise project is tried only when the local
		// file is missing.
		File localFile = doGetFile(context.getProjectDir(), relativePath);
		if (localFile.exists())
			return localFile;
		Optional<File> enterpriseProjectDir = context.getEnterpriseProjectDir();
		if (enterpriseProjectDir.isPresent()) {
			File enterpriseFile = doGetFile(enterpriseProjectDir.get(), relativePath);
			if (enterpriseFile.exists())
				return enterpriseFile;
		}
		// When neither file exists the local path is returned, so writes through the sinks create
		// the file in the local project.
		return localFile;
	}

	protected abstract File doGetFile(File projectDir, String pathName);

	/**
	 * Gets the charset used to write a content file with path name
	 * {@code pathName}.
	 * 
	 * @param pathName
	 *            {@code pathName} of a content file
	 * @return the charset of the content file if set, otherwise the default
	 *         content file charset if set, otherwise the platform default
	 *         charset.
	 */
	public Charset getComputedEncoding(String pathName) {
		// Lookup order is the file's own charset, then the context default, then the platform
		// default.
		Optional<Charset> ownCharset = getEncoding(pathName);
		if (ownCharset.isPresent())
			return ownCharset.get();
		Optional<Charset> defaultCharset = context.getDefaultContentFileCharset();
		if (defaultCharset.isPresent())
			return defaultCharset.get();
		return Charset.defaultCharset();
	}

	/**
	 * Returns the charset used to encode a content file with path name
	 * {@code pathName}.
	 * 
	 * @param pathName the path name of a content file
	 * @return the charset used to encode a content file with path name
	 *         {@code pathName}, {@link Optional#absent() absent}
	 *         otherwise
	 */
	@MixinMethod(name = "getFileEncoding", documented = true)
	@MixinConverter(OptionalCharsetToString.class)
	public Optional<Charset> getEncoding(String pathName) {
		Preconditions.checkNotNull(pathName);
		Charset charset = context.getContentFileCharsets().get(pathName);
		return Optional.fromNullable(charset);
	}
}
