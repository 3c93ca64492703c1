/*
 * Turns an SVG costume's bytes into PNG bytes by parsing the XML into a DOM, recording every
 * element with an id, mapping the viewBox onto an image of at most 2048 pixels a side, and drawing
 * the tree recursively with Java 2D. Each element's transform is combined with its parent's, and
 * its Style is derived from a copy of its parent's. The id map is shared state: collectIds must
 * fill it before drawing, because url(#...) fills and gradient href chains are resolved through
 * it. Unsupported or broken elements are skipped rather than failing the whole costume.
 */
package org.syrabex.glitter.s3import;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.syrabex.gamecom.svgpath.austenx.lexi.main.SVGPathLexParser;
import org.syrabex.solar.exceptions.ParsingException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Draws an SVG costume into a PNG image with Java 2D: shapes, paths, groups with transforms,
 * solid fills and strokes, and embedded bitmaps. A gradient is drawn in its first colour; text
 * is left out, since costume editors turn it into paths anyway.
 */
final class S3SVGDrawer {
	/**
	 * Each image side is clamped by toPixels to 1..MAX_SIZE, so a width of 5000 gives 2048 pixels
	 * and the viewBox is scaled down to fit.
	 */
	private static final int MAX_SIZE = 2048;
	/**
	 * These tags are skipped along with all their children; gradients are reached only through id
	 * lookups, never by drawing them.
	 */
	private static final List<String> NOT_DRAWN = List.of("defs", "title", "desc", "metadata", "style", "text",
			"linearGradient", "radialGradient", "clipPath", "mask", "pattern", "symbol");
	/**
	 * Matches each "name(args)" in a transform list, so "translate(10 20) scale(2)" gives two
	 * matches, which are applied in order.
	 */
	private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");
	/**
	 * An optional sign, digits with an optional fraction or a fraction with a leading dot, and an
	 * optional exponent; "1.5e2px" reads as 150 and "-.5" as -0.5.
	 */
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*([-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?)");
	/**
	 * Other names fall back to black in colour unless the value starts with "#" or "rgb".
	 */
	private static final Map<String, Color> NAMED = Map.of("black", Color.BLACK, "white", Color.WHITE, "red", Color.RED,
			"green", new Color(0, 128, 0), "blue", Color.BLUE, "yellow", Color.YELLOW, "gray", Color.GRAY, "grey",
			Color.GRAY, "orange", new Color(255, 165, 0), "purple", new Color(128, 0, 128));

	private final DocumentBuilderFactory factory_;
	private final SVGPathLexParser parser_;
	private final HashMap<String, Element> ids_ = new HashMap<String, Element>();

	S3SVGDrawer(DocumentBuilderFactory factory, SVGPathLexParser parser) {
		factory_ = factory;
		parser_ = parser;
	}

	/** What an element inherits from its parent; a null colour draws nothing. */
	private static final class Style {
		/**
		 * Fill defaults to black and stroke to none, so a bare shape is filled black and has no
		 * outline.
		 */
		private Color fill_ = Color.BLACK;
		private Color stroke_;
		private double strokeWidth_ = 1;
		private double opacity_ = 1;
		private int cap_ = BasicStroke.CAP_BUTT;
		private int join_ = BasicStroke.JOIN_MITER;
		private boolean isEvenOdd_;

		/**
		 * A child changes only its own copy, so sibling and parent styles stay untouched.
		 */
		private Style copy() {
			final Style result = new Style();
			result.fill_ = fill_;
			result.stroke_ = stroke_;
			result.strokeWidth_ = strokeWidth_;
			result.opacity_ = opacity_;
			result.cap_ = cap_;
			result.join_ = join_;
			result.isEvenOdd_ = isEvenOdd_;
			return result;
		}
	}

	byte[] drawToPNG(byte[] svg) throws IOException {
		final Element root;
		try {
			final DocumentBuilder builder = factory_.newDocumentBuilder();
			// A DOCTYPE naming a DTD on the web is not fetched.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			root = builder.parse(new ByteArrayInputStream(svg)).getDocumentElement();
		} catch(ParserConfigurationException | SAXException e) {
			throw new IOException("Not an SVG file: " + e.getMessage(), e);
		}
		collectIds(root);
		// Width falls back to the viewBox width, then to 100. Since length reads a leading number,
		// "200px" gives 200 and "50%" gives 50.
		double[] box = numbers(root.getAttribute("viewBox"));
		final double width = length(root.getAttribute("width"), (box.length == 4) ? box[2] : 100);
		final double height = length(root.getAttribute("height"), (box.length == 4) ? box[3] : 100);
		// With a missing or degenerate viewBox, user units map onto the width and height instead,
		// for example 0 0 200 50.
		if((box.length != 4) || (box[2] <= 0) || (box[3] <= 0)) {
			box = new double[] { 0, 0, width, height };
		}
		final BufferedImage image = new BufferedImage(toPixels(width), toPixels(height), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Scaling first and then translating maps the viewBox origin to pixel 0. For example,
		// viewBox "0 0 100 50" drawn at 200x50 scales x by 2 and y by 1.
		final AffineTransform view = AffineTransform.getScaleInstance(image.getWidth() / box[2], image.getHeight() / box[3]);
		view.translate(-box[0], -box[1]);
		draw(root, g, view, new Style());
		g.dispose();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static int toPixels(double size) {
		return (int) Math.max(1, Math.min(MAX_SIZE, Math.ceil(size)));
	}

	private void collectIds(Element element) {
		if(!element.getAttribute("id").isEmpty()) {
			ids_.put(element.getAttribute("id"), element);
		}
		for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(child instanceof Element) {
				collectIds((Element) child);
			}
		}
	}

	private void draw(Element element, Graphics2D g, AffineTransform parent, Style inherited) {
		// Drops any namespace prefix, so "svg:path" is handled as "path".
		final String tag = element.getTagName().substring(element.getTagName().indexOf(':') + 1);
		if(NOT_DRAWN.contains(tag) || "none".equals(property(element, "display"))) {
			return;
		}
		// A new transform per element keeps one sibling's transform from leaking into the next.
		final AffineTransform transform = new AffineTransform(parent);
		final Matcher m = TRANSFORM.matcher(element.getAttribute("transform"));
		// Each listed transform is concatenated in turn, so the rightmost one acts on the shape
		// first.
		while(m.find()) {
			transform.concatenate(toTransform(m.group(1), numbers(m.group(2))));
		}
		// The style is resolved before the switch so that groups pass it on to their children.
		final Style style = inherit(element, inherited);
		final Shape shape;
		switch(tag) {
			case "svg":
			case "g":
			case "a":
				for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
					if(child instanceof Element) {
						draw((Element) child, g, transform, style);
					}
				}
				return;
			case "path":
				try {
					final Path2D.Double path = parser_.parsePath(element.getAttribute("d"));
					path.setWindingRule(style.isEvenOdd_ ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
					shape = path;
				} catch(ParsingException e) {
					// A path whose data cannot be parsed is dropped; its siblings still draw.
					return;
				}
				break;
			case "rect": {
				// rx defaults to ry and ry to rx, and with both missing the corners are sharp.
				// RoundRectangle2D takes arc diameters, hence the doubling.
				final double rx = length(element.getAttribute("rx"), length(element.getAttribute("ry"), 0));
				final double ry = length(element.getAttribute("ry"), rx);
				shape = new RoundRectangle2D.Double(attribute(element, "x"), attribute(element, "y"),
						attribute(element, "width"), attribute(element, "height"), rx * 2, ry * 2);
				break;
			}
			case "circle":
			case "ellipse": {
				// r serves both radii for a circle; an ellipse sets rx and ry, and because it has
				// no r, a missing radius reads as 0.
				final double r = attribute(element, "r");
				final double rx = length(element.getAttribute("rx"), r);
				final double ry = length(element.getAttribute("ry"), r);
				shape = new Ellipse2D.Double(attribute(element, "cx") - rx, attribute(element, "cy") - ry, rx * 2, ry * 2);
				break;
			}
			case "line":
				shape = new Line2D.Double(attribute(element, "x1"), attribute(element, "y1"), attribute(element, "x2"),
						attribute(element, "y2"));
				break;
			case "polyline":
			case "polygon": {
				final double[] points = numbers(element.getAttribute("points"));
				final Path2D.Double path = new Path2D.Double();
				// Numbers are read in x,y pairs; a trailing odd number is ignored.
				for(int i = 0; i + 1 < points.length; i += 2) {
					if(i == 0) {
						path.moveTo(points[0], points[1]);
					} else {
						path.lineTo(points[i], points[i + 1]);
					}
				}
				// Only a polygon with at least one point is closed.
				if(tag.equals("polygon") && (points.length >= 2)) {
					path.closePath();
				}
				shape = path;
				break;
			}
			case "image":
				drawImage(element, g, transform);
				return;
			default:
				return;
		}
		// The shape is mapped into pixel space here, so the Graphics2D transform stays the
		// identity throughout.
		final Shape placed = transform.createTransformedShape(shape);
		// A line encloses no area, so it is only stroked.
		if((style.fill_ != null) && !tag.equals("line")) {
			g.setColor(style.fill_);
			g.fill(placed);
		}
		if((style.stroke_ != null) && (style.strokeWidth_ > 0)) {
			// Stroke width follows the transform's mean scale. For scale(2,8) the determinant is
			// 16, giving a factor of 4, so a width of 1 becomes 4 pixels.
			final double scale = Math.sqrt(Math.abs(transform.getDeterminant()));
			g.setColor(style.stroke_);
			g.setStroke(new BasicStroke((float) (style.strokeWidth_ * scale), style.cap_, style.join_));
			g.draw(placed);
		}
	}

	/** A bitmap held in the SVG itself, as a data URL. */
	private void drawImage(Element element, Graphics2D g, AffineTransform transform) {
		// xlink:href is preferred over a plain href.
		final String href = element.hasAttribute("xlink:href") ? element.getAttribute("xlink:href") : element.getAttribute("href");
		if(!href.startsWith("data:") || (href.indexOf(',') < 0)) {
			return;
		}
		try {
			// Only the text after the first comma is decoded. The MIME decoder skips line breaks
			// inside the base64, and ImageIO returns null for a format it cannot read, which is
			// then skipped.
			final BufferedImage bitmap = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(href.substring(href.indexOf(',') + 1))));
			if(bitmap != null) {
				final AffineTransform placed = new AffineTransform(transform);
				placed.translate(attribute(element, "x"), attribute(element, "y"));
				// The width and height attributes stretch the bitmap to that size; a missing one
				// keeps its natural size.
				placed.scale(length(element.getAttribute("width"), bitmap.getWidth()) / bitmap.getWidth(),
						length(element.getAttribute("height"), bitmap.getHeight()) / bitmap.getHeight());
				g.drawImage(bitmap, placed, null);
			}
		} catch(IOException | IllegalArgumentException e) {
			// A broken embedded image is left out; the rest of the costume is still drawn.
		}
	}

	private Style inherit(Element element, Style inherited) {
		final Style result = inherited.copy();
		// Colours inherited from a parent already carry its opacity.
		final double opacity = length(property(element, "opacity"), 1);
		result.opacity_ *= opacity;
		result.strokeWidth_ = length(property(element, "stroke-width"), result.strokeWidth_);
		final String fill = property(element, "fill");
		final String stroke = property(element, "stroke");
		result.fill_ = (fill == null) ? fade(result.fill_, opacity) : colour(fill, result.opacity_);
		result.stroke_ = (stroke == null) ? fade(result.stroke_, opacity) : colour(stroke, result.opacity_);
		// fill-opacity and stroke-opacity are applied to the resolved colour, which is then passed
		// down, so children keep the faded colour.
		result.fill_ = fade(result.fill_, length(property(element, "fill-opacity"), 1));
		result.stroke_ = fade(result.stroke_, length(property(element, "stroke-opacity"), 1));
		// String.valueOf turns a missing value into "null", which matches no keyword and so keeps
		// the inherited cap; the join below works the same way.
		final String cap = String.valueOf(property(element, "stroke-linecap"));
		result.cap_ = cap.equals("round") ? BasicStroke.CAP_ROUND : cap.equals("square") ? BasicStroke.CAP_SQUARE
				: cap.equals("butt") ? BasicStroke.CAP_BUTT : result.cap_;
		final String join = String.valueOf(property(element, "stroke-linejoin"));
		result.join_ = join.equals("round") ? BasicStroke.JOIN_ROUND : join.equals("bevel") ? BasicStroke.JOIN_BEVEL
				: join.equals("miter") ? BasicStroke.JOIN_MITER : result.join_;
		final String rule = property(element, "fill-rule");
		// A given rule other than "evenodd" selects nonzero winding.
		result.isEvenOdd_ = (rule == null) ? result.isEvenOdd_ : rule.equals("evenodd");
		return result;
	}

	/** A style declaration wins over the attribute of the same name; null when neither is given. */
	private static String property(Element element, String name) {
		// Declarations are split on ';' and the first one whose trimmed name matches wins.
		for(String declaration : element.getAttribute("style").split(";")) {
			final int colon = declaration.indexOf(':');
			if((colon > 0) && declaration.substring(0, colon).trim().equals(name)) {
				return declaration.substring(colon + 1).trim();
			}
		}
		return element.hasAttribute(name) ? element.getAttribute(name).trim() : null;
	}

	private static Color fade(Color colour, double opacity) {
		// An opacity of 1 or more leaves the colour as it is; a negative opacity gives alpha 0.
		if((colour == null) || (opacity >= 1)) {
			return colour;
		}
		return new Color(colour.getRed(), colour.getGreen(), colour.getBlue(),
				(int) Math.round(colour.getAlpha() * Math.max(0, opacity)));
	}

	private Color colour(String value, double opacity) {
		if(value.equals("none") || value.equals("transparent")) {
			return null;
		}
		if(value.startsWith("url(#")) {
			// Takes the id between "url(#" and ")"; Math.max keeps the substring valid when ")" is
			// missing.
			final Element gradient = ids_.get(value.substring(5, Math.max(5, value.indexOf(')'))));
			return (gradient == null) ? null : fade(firstStop(gradient, 0), opacity);
		}
		Color result = NAMED.getOrDefault(value.toLowerCase(), Color.BLACK);
		if(value.startsWith("#")) {
			// "#abc" expands to "aabbcc"; any other length is parsed as given, and a parse failure
			// gives black.
			final String hex = (value.length() == 4)
					? "" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3)
					: value.substring(1);
			try {
				result = new Color(Integer.parseInt(hex, 16));
			} catch(NumberFormatException e) {
				result = Color.BLACK;
			}
		} else if(value.startsWith("rgb")) {
			// Everything but digits, dots, commas, whitespace and minus signs is stripped, so
			// "rgb(255, 0, 0)" reads as 255,0,0. Percentages are read as plain numbers, and each
			// channel is clamped to 0..255.
			final double[] parts = numbers(value.replaceAll("[^0-9.,\\s-]", ""));
			if(parts.length >= 3) {
				result = new Color(channel(parts[0]), channel(parts[1]), channel(parts[2]));
			}
		}
		return fade(result, opacity);
	}

	private static int channel(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	/** A gradient's stops may be those of the gradient it names. */
	private Color firstStop(Element gradient, int depth) {
		// Only the first stop is used; a stop without a stop-color is black.
		for(Node child = gradient.getFirstChild(); child != null; child = child.getNextSibling()) {
			if((child instanceof Element) && ((Element) child).getTagName().endsWith("stop")) {
				final String colour = property((Element) child, "stop-color");
				return colour((colour == null) ? "black" : colour, length(property((Element) child, "stop-opacity"), 1));
			}
		}
		final String href = gradient.hasAttribute("xlink:href") ? gradient.getAttribute("xlink:href") : gradient.getAttribute("href");
		final Element named = href.startsWith("#") ? ids_.get(href.substring(1)) : null;
		// Follows a chain of gradient hrefs for at most nine hops, giving gray when the chain ends
		// without a stop or runs too long, which also stops cycles.
		return ((named == null) || (depth > 8)) ? Color.GRAY : firstStop(named, depth + 1);
	}

	private static AffineTransform toTransform(String name, double[] n) {
		final double first = (n.length > 0) ? n[0] : 0;
		switch(name) {
			case "matrix":
				// AffineTransform reads six numbers in the same a..f order as SVG's matrix; any
				// other count gives the identity.
				return (n.length == 6) ? new AffineTransform(n) : new AffineTransform();
			case "translate":
				return AffineTransform.getTranslateInstance(first, (n.length > 1) ? n[1] : 0);
			case "scale":
				// A single scale number scales both axes.
				return AffineTransform.getScaleInstance(first, (n.length > 1) ? n[1] : first);
			case "rotate":
				// With three numbers, the rotation turns about the point (n[1], n[2]).
				return (n.length >= 3) ? AffineTransform.getRotateInstance(Math.toRadians(first), n[1], n[2])
						: AffineTransform.getRotateInstance(Math.toRadians(first));
			case "skewX":
				return AffineTransform.getShearInstance(Math.tan(Math.toRadians(first)), 0);
			case "skewY":
				return AffineTransform.getShearInstance(0, Math.tan(Math.toRadians(first)));
			default:
				return new AffineTransform();
		}
	}

	private double[] numbers(String text) {
		try {
			return parser_.readNumbers(text);
		} catch(ParsingException e) {
			// Unparseable number lists read as empty, which callers treat as absent.
			return new double[0];
		}
	}

	private static double attribute(Element element, String name) {
		// A missing coordinate or size attribute reads as 0.
		return length(element.getAttribute(name), 0);
	}

	/** The number a length starts with, so "12px" is 12; the default when there is none. */
	private static double length(String text, double defaultValue) {
		final Matcher m = LEADING_NUMBER.matcher((text == null) ? "" : text);
		return m.find() ? Double.parseDouble(m.group(1)) : defaultValue;
	}
}
