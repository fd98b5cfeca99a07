import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// main leaves its counters at their end values, so it runs once here and each test reads its picture.
public class IsocraftTest {
  @ClassRule
  public static TemporaryFolder dir = new TemporaryFolder();

  static final int tile = 8;
  static BufferedImage img;
  static String out;

  // A 3 by 3 level, 2 high: dirt (3) under a flower (38), with stone (1) on its +x and +y sides; a
  // cobblestone (4) on the far x edge under stone, with stone on its +y side and at the next row's
  // first block; air at (2, 2, 0) with nothing above it.
  static final byte[] blocks = {
    3, 1, 4,
    1, 1, 1,
    1, 1, 0,
    38, 0, 1,
    0, 0, 0,
    0, 0, 0,
  };

  static Color colour(int id) {
    return new Color(5 * id, 255 - 5 * id, 128);
  }

  // Hands main one typed line per read, as a terminal does.
  static InputStream typed(String... lines) {
    return new InputStream() {
      int next = 0;

      public int read() {
        throw new UnsupportedOperationException();
      }

      public int read(byte[] b, int off, int len) {
        if (next == lines.length) {
          return -1;
        }
        byte[] line = (lines[next++] + "\n").getBytes();
        System.arraycopy(line, 0, b, off, line.length);
        return line.length;
      }
    };
  }

  @BeforeClass
  public static void render() throws Exception {
    File level = dir.newFile("level.dat");
    try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(level)))) {
      data.writeInt(0x271BB788);
      data.writeByte(1);
      data.writeUTF("test");
      data.writeUTF("tester");
      data.writeLong(0);
      data.writeShort(3);
      data.writeShort(3);
      data.writeShort(2);
      data.write(blocks);
    }
    // Every tile, air's too, is a solid colour but the flower's, which is left see-through.
    BufferedImage tileset = new BufferedImage(50 * tile, tile, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = tileset.createGraphics();
    for (int id = 0; id < 50; id++) {
      if (id != 38) {
        g.setColor(colour(id));
        g.fillRect(id * tile, 0, tile, tile);
      }
    }
    g.dispose();
    File tiles = new File(dir.getRoot(), "tiles.png");
    ImageIO.write(tileset, "png", tiles);
    File save = new File(dir.getRoot(), "out.png");

    InputStream in = System.in;
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(typed(level.getPath(), tiles.getPath(), save.getPath()));
    System.setOut(new PrintStream(printed, true));
    try {
      isocraft.main(new String[0]);
    } finally {
      System.setIn(in);
      System.setOut(stdout);
    }
    out = printed.toString();
    img = ImageIO.read(save);
  }

  static int pixel(int x, int y, int z, int dx, int dy) {
    isocraft.x = x;
    isocraft.y = y;
    isocraft.z = z;
    return img.getRGB(isocraft.screenx() + dx, isocraft.screeny() + dy);
  }

  @Test
  public void rendersLevelToPng() {
    // xx = 8*3 + 4*2 + 8*2 and yy = 4*2 + 4*max(3, 2) + 8*2
    assertEquals(48, img.getWidth());
    assertEquals(36, img.getHeight());
    assertEquals(colour(1).getRGB(), pixel(2, 0, 1, 0, 0));
    assertEquals(0, pixel(2, 2, 0, tile / 2, tile - 1) >>> 24);
    String nl = System.lineSeparator();
    assertTrue(out, out.endsWith(": 1" + nl + "2" + nl + "POONTA!" + nl + "exit" + nl));
  }

  @Test
  public void showsBlockUnderSeeThroughBlock() {
    // the row above where the +x and +y neighbours' tiles begin
    assertEquals(colour(3).getRGB(), pixel(0, 0, 0, tile / 2, 1));
  }

  @Test
  public void keepsFaceOnFarXEdge() {
    // the corner that neither the block above nor its +y neighbour covers
    assertEquals(colour(4).getRGB(), pixel(2, 0, 0, tile * 3 / 4, tile * 3 / 4));
  }

  // Starts the program as the README does and types each line after its prompt; gives what it
  // printed and its exit code.
  static String start(String... lines) throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "isocraft")
        .redirectErrorStream(true).start();
    Reader printed = new InputStreamReader(p.getInputStream());
    Writer typing = new OutputStreamWriter(p.getOutputStream());
    StringBuilder out = new StringBuilder();
    int next = 0;
    for (int c; (c = printed.read()) != -1; ) {
      out.append((char) c);
      if (next < lines.length && out.toString().endsWith(": ")) {
        typing.write(lines[next++] + "\n");
        typing.flush();
      }
    }
    return out + "exit code " + p.waitFor();
  }

  static void assertReports(String report, String... lines) throws Exception {
    String out = start(lines);
    assertTrue(out, out.contains(report) && out.endsWith("exit code 1"));
  }

  @Test
  public void reportsFilesItCannotUse() throws Exception {
    String level = new File(dir.getRoot(), "level.dat").getPath();
    String tiles = new File(dir.getRoot(), "tiles.png").getPath();
    String save = new File(dir.getRoot(), "out2.png").getPath();
    String none = new File(dir.getRoot(), "none").getPath();
    assertReports("Could not load level " + none, none, tiles, save);
    assertReports("Could not read tileset " + level, level, level, save);
    assertReports("Could not save " + none, level, tiles, none + "/out.png");
  }
}
