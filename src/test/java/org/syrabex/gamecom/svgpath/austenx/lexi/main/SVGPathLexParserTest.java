package org.syrabex.gamecom.svgpath.austenx.lexi.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;
import org.syrabex.solar.exceptions.ParsingException;

/** SVG path data as costume editors write it, and what is not path data. */
class SVGPathLexParserTest {

  final SVGPathLexParser parser = new SVGPathLexParser();

  Rectangle2D bounds(String data) throws ParsingException {
    Rectangle2D b = parser.parsePath(data).getBounds2D();
    return new Rectangle2D.Double(Math.round(b.getX() * 1000) / 1000.0, Math.round(b.getY() * 1000) / 1000.0,
        Math.round(b.getWidth() * 1000) / 1000.0, Math.round(b.getHeight() * 1000) / 1000.0);
  }

  @Test
  void relativeCommandsRepeatedPairsAndPackedNumbersAreRead() throws Exception {
    // After a move, further pairs are lines; h and v move along one axis; z returns to the start.
    assertEquals(new Rectangle2D.Double(10, 10, 20, 10), bounds("m10 10 20 0v10h-20z"));
    // Arc flags written together ("10"); with sweep 0 the arc turns against the clock, below its chord.
    assertEquals(new Rectangle2D.Double(0, 0, 10, 5), bounds("M0 0a5 5 0 1010 0"));
    // A sign or a second point starts a new number, and exponents are read.
    assertEquals(new Rectangle2D.Double(-2.5, 0.5, 12.5, 9.5), bounds("M-2.5.5L1e1 10"));
    // The bounds hold the control points: t mirrors q's (5, 5) to (15, -5).
    assertEquals(new Rectangle2D.Double(0, -5, 20, 10), bounds("M0 0q5 5 10 0t10 0"));
  }

  @Test
  void dataThatIsNoPathIsAnErrorWithItsPlace() {
    assertEquals("Path data: expected a number at character 3 of \"M1\"",
        assertThrows(ParsingException.class, () -> parser.parsePath("M1")).getMessage());
    assertEquals("Path data: expected a move (M) first at character 2 of \"L1 1\"",
        assertThrows(ParsingException.class, () -> parser.parsePath("L1 1")).getMessage());
    assertEquals("Path data: expected a command at character 1 of \"5 5\"",
        assertThrows(ParsingException.class, () -> parser.parsePath("5 5")).getMessage());
  }
}
