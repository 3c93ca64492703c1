package org.syrabex.glitter.s3import;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.syrabex.gamecom.svgpath.austenx.lexi.main.SVGPathLexParser;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.solar.general.SimpleLogger;

/**
 * The costume and sound files of a Scratch archive. Bitmap costumes are written as they are;
 * vector (SVG) costumes are drawn into PNG images, either all while the archive is read or each
 * when it is written (just in time), as the import settings choose.
 */
public final class Scratch3ResourceTracker {
	private final SimpleLogger logger_;
	private final SVGPathLexParser pathLexParser_;
	private final boolean isCreateJITSVGAccess_;
	private final DocumentBuilderFactory xmlFactory_ = DocumentBuilderFactory.newInstance();
	private final HashMap<String, byte[]> files_ = new HashMap<String, byte[]>();
	private final HashMap<String, byte[]> drawnCostumes_ = new HashMap<String, byte[]>();
	/** Where each sound goes in the project, relative to its folder, and its file in the archive. */
	private final LinkedHashMap<String, String> samples_ = new LinkedHashMap<String, String>();

	public Scratch3ResourceTracker(SimpleLogger logger, SVGPathLexParser pathLexParser, boolean isCreateJITSVGAccess) {
		logger_ = logger;
		pathLexParser_ = pathLexParser;
		isCreateJITSVGAccess_ = isCreateJITSVGAccess;
	}

	public void importFromZip(ZipFile zf) throws IOException {
		final Enumeration<? extends ZipEntry> entries = zf.entries();
		while(entries.hasMoreElements()) {
			final ZipEntry entry = entries.nextElement();
			if(!entry.isDirectory() && !entry.getName().endsWith(".json")) {
				try(InputStream in = zf.getInputStream(entry)) {
					files_.put(entry.getName(), in.readAllBytes());
				}
			}
		}
		if(!isCreateJITSVGAccess_) {
			for(Map.Entry<String, byte[]> e : files_.entrySet()) {
				if(isVector(e.getKey())) {
					final byte[] drawn = drawQuiet(e.getKey());
					if(drawn != null) {
						drawnCostumes_.put(e.getKey(), drawn);
					}
				}
			}
		}
		logger_.log("Read " + files_.size() + " costume and sound file(s)");
	}

	private static boolean isVector(String md5ext) {
		return md5ext.toLowerCase().endsWith(".svg");
	}

	/** A vector costume becomes a PNG image; a bitmap keeps its own format. */
	public String getCostumeExtension(String md5ext) {
		final int dot = md5ext.lastIndexOf('.');
		return (isVector(md5ext) || (dot < 0)) ? "png" : md5ext.substring(dot + 1).toLowerCase();
	}

	/** False when the archive has no such file or the drawing failed (that is logged). */
	public boolean writeCostume(String md5ext, File target) throws IOException {
		final byte[] data = !isVector(md5ext) ? files_.get(md5ext)
				: isCreateJITSVGAccess_ ? drawQuiet(md5ext) : drawnCostumes_.get(md5ext);
		if(data == null) {
			return false;
		}
		Files.createDirectories(target.getParentFile().toPath());
		Files.write(target.toPath(), data);
		return true;
	}

	private byte[] drawQuiet(String md5ext) {
		final byte[] svg = files_.get(md5ext);
		if(svg == null) {
			return null;
		}
		try {
			return new S3SVGDrawer(xmlFactory_, pathLexParser_).drawToPNG(svg);
		} catch(IOException e) {
			logger_.logException("Cannot draw the costume " + md5ext, e);
			return null;
		}
	}

	/** The sound is written by transferSamplesTo; false when the archive has no such file. */
	public boolean addSample(String md5ext, String projectFileName) {
		if(!files_.containsKey(md5ext)) {
			return false;
		}
		samples_.put(projectFileName, md5ext);
		return true;
	}

	public void transferSamplesTo(GlitterProjectBundle project) {
		for(Map.Entry<String, String> e : samples_.entrySet()) {
			final File target = new File(project.getFolder(), e.getKey());
			try {
				Files.createDirectories(target.getParentFile().toPath());
				Files.write(target.toPath(), files_.get(e.getValue()));
			} catch(IOException ex) {
				logger_.logException("Cannot write the sound " + target, ex);
			}
		}
		samples_.clear();
	}
}
