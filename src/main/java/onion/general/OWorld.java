package onion.general;

/** Marks coordinates as world coordinates (those of a free pane's content, before zoom and pan). */
public final class OWorld {

  private OWorld() {
  }
}
