package org.syrabex.gamecom.svgpath.austenx.lexi.main;

import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.util.Arrays;

import org.syrabex.solar.exceptions.ParsingException;

/**
 * Reads SVG path data, such as "M10 10 l20 0 a5 5 0 0 1 0 10 z", into a Java 2D path. The lexer
 * splits the text into command letters and numbers (spaces and commas part them, and a sign or a
 * second point may too: "1-2.5.5" is 1, -2.5 and .5); the parser reads each command's parameters,
 * repeating a command while numbers follow it. Holds no state, so one parser serves any number of
 * paths.
 */
public final class SVGPathLexParser {

	private static final class Lexer {
		private final String text_;
		private int position_;

		private Lexer(String text) {
			text_ = text;
		}

		/** False at the end of the text. */
		private boolean skipSeparators() {
			while((position_ < text_.length())
					&& (Character.isWhitespace(text_.charAt(position_)) || (text_.charAt(position_) == ','))) {
				position_++;
			}
			return position_ < text_.length();
		}

		private boolean isCommandNext() {
			final char c = text_.charAt(position_);
			return Character.isLetter(c) && (c != 'e') && (c != 'E');
		}

		private char readCommand() {
			return text_.charAt(position_++);
		}

		private ParsingException error(String expected) {
			return new ParsingException("Path data: expected " + expected + " at character " + (position_ + 1) + " of \""
					+ text_ + "\"");
		}

		private double readNumber() throws ParsingException {
			if(!skipSeparators()) {
				throw error("a number");
			}
			final int start = position_;
			if((text_.charAt(position_) == '-') || (text_.charAt(position_) == '+')) {
				position_++;
			}
			final int digits = skipDigits() + (skipCharacter('.') ? skipDigits() : 0);
			if(digits == 0) {
				position_ = start;
				throw error("a number");
			}
			final int mantissaEnd = position_;
			if(skipCharacter('e') || skipCharacter('E')) {
				if(!skipCharacter('-')) {
					skipCharacter('+');
				}
				if(skipDigits() == 0) {
					position_ = mantissaEnd;
				}
			}
			return Double.parseDouble(text_.substring(start, position_));
		}

		/** Arc flags are one digit each and may be written together, as in "a5 5 0 011 2 2". */
		private boolean readFlag() throws ParsingException {
			if(!skipSeparators() || ((text_.charAt(position_) != '0') && (text_.charAt(position_) != '1'))) {
				throw error("a flag (0 or 1)");
			}
			return text_.charAt(position_++) == '1';
		}

		private int skipDigits() {
			final int start = position_;
			while((position_ < text_.length()) && Character.isDigit(text_.charAt(position_))) {
				position_++;
			}
			return position_ - start;
		}

		private boolean skipCharacter(char c) {
			if((position_ < text_.length()) && (text_.charAt(position_) == c)) {
				position_++;
				return true;
			}
			return false;
		}
	}

	public Path2D.Double parsePath(String data) throws ParsingException {
		final Path2D.Double path = new Path2D.Double();
		final Lexer lexer = new Lexer(data);
		char command = 0;
		char previous = 0;
		double x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
		while(lexer.skipSeparators()) {
			if(lexer.isCommandNext()) {
				command = lexer.readCommand();
			} else if((command == 0) || (command == 'z') || (command == 'Z')) {
				throw lexer.error("a command");
			} else if((command == 'M') || (command == 'm')) {
				// Pairs after a move draw lines.
				command = (command == 'M') ? 'L' : 'l';
			}
			final char upper = Character.toUpperCase(command);
			if((previous == 0) && (upper != 'M')) {
				throw lexer.error("a move (M) first");
			}
			final double ox = Character.isLowerCase(command) ? x : 0;
			final double oy = Character.isLowerCase(command) ? y : 0;
			switch(upper) {
				case 'M':
					x = startX = ox + lexer.readNumber();
					y = startY = oy + lexer.readNumber();
					path.moveTo(x, y);
					break;
				case 'L':
					x = ox + lexer.readNumber();
					y = oy + lexer.readNumber();
					path.lineTo(x, y);
					break;
				case 'H':
					x = ox + lexer.readNumber();
					path.lineTo(x, y);
					break;
				case 'V':
					y = oy + lexer.readNumber();
					path.lineTo(x, y);
					break;
				case 'C':
				case 'S': {
					// S mirrors the last curve's second control point, or starts at the current point.
					final boolean isMirror = (previous == 'C') || (previous == 'S');
					final double x1 = (upper == 'C') ? ox + lexer.readNumber() : isMirror ? 2 * x - controlX : x;
					final double y1 = (upper == 'C') ? oy + lexer.readNumber() : isMirror ? 2 * y - controlY : y;
					controlX = ox + lexer.readNumber();
					controlY = oy + lexer.readNumber();
					x = ox + lexer.readNumber();
					y = oy + lexer.readNumber();
					path.curveTo(x1, y1, controlX, controlY, x, y);
					break;
				}
				case 'Q':
				case 'T': {
					final boolean isMirror = (previous == 'Q') || (previous == 'T');
					controlX = (upper == 'Q') ? ox + lexer.readNumber() : isMirror ? 2 * x - controlX : x;
					controlY = (upper == 'Q') ? oy + lexer.readNumber() : isMirror ? 2 * y - controlY : y;
					x = ox + lexer.readNumber();
					y = oy + lexer.readNumber();
					path.quadTo(controlX, controlY, x, y);
					break;
				}
				case 'A': {
					final double rx = lexer.readNumber();
					final double ry = lexer.readNumber();
					final double angle = lexer.readNumber();
					final boolean isLarge = lexer.readFlag();
					final boolean isSweep = lexer.readFlag();
					final double endX = ox + lexer.readNumber();
					final double endY = oy + lexer.readNumber();
					arcTo(path, x, y, rx, ry, angle, isLarge, isSweep, endX, endY);
					x = endX;
					y = endY;
					break;
				}
				case 'Z':
					path.closePath();
					x = startX;
					y = startY;
					break;
				default:
					throw lexer.error("a path command, not '" + command + "'");
			}
			previous = upper;
		}
		return path;
	}

	/** Every number of a list such as a polygon's points, a view box or a transform's arguments. */
	public double[] readNumbers(String text) throws ParsingException {
		final Lexer lexer = new Lexer(text);
		double[] result = new double[8];
		int count = 0;
		while(lexer.skipSeparators()) {
			if(count == result.length) {
				result = Arrays.copyOf(result, count * 2);
			}
			result[count++] = lexer.readNumber();
		}
		return Arrays.copyOf(result, count);
	}

	/**
	 * SVG gives an arc by its end points; Java 2D by its ellipse and angles, so the centre is
	 * found first (SVG 1.1, appendix F.6.5).
	 */
	private static void arcTo(Path2D.Double path, double x0, double y0, double rx, double ry, double angle,
			boolean isLarge, boolean isSweep, double x, double y) {
		if((x0 == x) && (y0 == y)) {
			return;
		}
		if((rx == 0) || (ry == 0)) {
			path.lineTo(x, y);
			return;
		}
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		final double phi = Math.toRadians(angle % 360);
		final double cos = Math.cos(phi);
		final double sin = Math.sin(phi);
		final double x1 = (cos * (x0 - x) + sin * (y0 - y)) / 2;
		final double y1 = (-sin * (x0 - x) + cos * (y0 - y)) / 2;
		final double radiiCheck = (x1 * x1) / (rx * rx) + (y1 * y1) / (ry * ry);
		if(radiiCheck > 1) {
			rx *= Math.sqrt(radiiCheck);
			ry *= Math.sqrt(radiiCheck);
		}
		final double numerator = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
		final double coefficient = ((isLarge == isSweep) ? -1 : 1)
				* Math.sqrt(Math.max(0, numerator / (rx * rx * y1 * y1 + ry * ry * x1 * x1)));
		final double cx1 = coefficient * rx * y1 / ry;
		final double cy1 = -coefficient * ry * x1 / rx;
		final double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2;
		final double cy = sin * cx1 + cos * cy1 + (y0 + y) / 2;
		final double ux = (x1 - cx1) / rx;
		final double uy = (y1 - cy1) / ry;
		final double vx = (-x1 - cx1) / rx;
		final double vy = (-y1 - cy1) / ry;
		final double start = Math.toDegrees(Math.atan2(uy, ux));
		double extent = Math.toDegrees(Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy));
		if(!isSweep && (extent > 0)) {
			extent -= 360;
		} else if(isSweep && (extent < 0)) {
			extent += 360;
		}
		// Java 2D angles turn the other way on a screen whose y grows downwards.
		final Arc2D arc = new Arc2D.Double(cx - rx, cy - ry, rx * 2, ry * 2, -start, -extent, Arc2D.OPEN);
		path.append(AffineTransform.getRotateInstance(phi, cx, cy).createTransformedShape(arc), true);
	}
}
