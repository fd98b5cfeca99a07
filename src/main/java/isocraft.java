/*
 * Renders a saved level to an isometric PNG, reading the level path, the tileset image path and
 * the output path from standard input. main loads the level, cuts the tileset into square tiles,
 * then walks every cell layer by layer and draws a tile for each non-empty block with a listed
 * neighbour above, along +y or along +x. The static counters x, y, z and pos hold the walk
 * position that screenx and screeny read, so those methods give correct coordinates only while
 * main's loop updates them.
 */
import com.mojang.minecraft.level.Level;
import com.mojang.minecraft.level.a;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

class isocraft extends Component {
  private static Level minecraftlevel;
  private static File currentfile;
  static int length = 128;
  static int width = 128;
  static int height = 64;
  static int tilex = 4;
  static int tiley = 4;
  static int widther = Math.max(width, height);
  static int tiler = Math.max(tilex, tiley);
  static int x = 0;
  static int y = 0;
  static int z = 0;
  static int pos = 0;
  static int block = 0;
  static int blockright = 0;
  static int blockleft = 0;
  static int blockup = 0;

  /**
   * With 16-pixel tiles, width 128 and height 64, xx = 16*128 + 8*64 + 32 = 2592 and yy = 8*64 +
   * 8*128 + 32 = 1568; these initial values use the default 4-pixel tiles and are recomputed in
   * main.
   */
  static int xx = (tilex / 1) * width + (tiley / 2) * height + (tilex * 2);
  static int yy = (tiley / 2) * height + ((tiler / 2) * widther + (tiley * 2));
  
  /**
   * Each step in x moves right by half a tile and each step in y moves left by half a tile; with
   * 16-pixel tiles and xx 2592, cell (0,0) lands at 1296 + 8 = 1304.
   */
  public static int screenx() {
    return (xx / 2) + (x * (tilex / 2)) - (y * (tiley / 2)) + (tilex / 2);
  }
  
  /**
   * x and y each move down by a quarter tile and each z layer moves up by half a tile; with
   * 16-pixel tiles and height 64 the base is 512, so cell (1,0,2) gives 512 + 4 - 16 = 500.
   */
  public static int screeny() {
    return ((height * tiley) / 2) + ((x * (tilex / 4)) + (y * (tiley / 4)) - ((z) * (tiley / 2)));
  }

  static int imgwidth = xx;
  static int imgheight = yy;
  
  public static void main(String[] args) {
    String filename = null; 
    System.out.print("Enter .dat file: ");
    BufferedReader inRead = new BufferedReader(new InputStreamReader(System.in));
    try {
      filename = inRead.readLine();
    } catch (IOException err) {
      System.out.println("IO error");
      System.exit(1);
    }
    String tilesetdir = null; 
    System.out.print("Enter image tileset: ");
    BufferedReader inReadTileset = new BufferedReader(new InputStreamReader(System.in));
    try {
      tilesetdir = inReadTileset.readLine();
    } catch (IOException err) {
      System.out.println("IO error");
      System.exit(1);
    }
    String savedir = null; 
    System.out.print("Enter save name with extension: ");
    BufferedReader inReadSave = new BufferedReader(new InputStreamReader(System.in));
    try {
      savedir = inReadSave.readLine();
    } catch (IOException err) {
      System.out.println("IO error");
      System.exit(1);
    }
    
    // If the read throws, minecraftlevel stays null and the check below ends the program.
    try (FileInputStream levelfile = new FileInputStream(filename)) {
      minecraftlevel = (new a(null)).a(levelfile);
    } catch(IOException error) {}
    if (minecraftlevel == null) {
      System.out.println("Could not load level " + filename);
      System.exit(1);
    }
    // The level's height becomes the y extent and its depth the number of vertical layers,
    // matching the order of cells in the blocks array.
    width = minecraftlevel.width;
    length = minecraftlevel.height;
    height = minecraftlevel.depth;
    BufferedImage img = null;
    try {
      BufferedImage tileset = ImageIO.read(new File(tilesetdir));
      if (tileset == null) {
        throw new IOException("not an image");
      }
      BufferedImage[] tiles = new BufferedImage[50];
      // Tiles are squares whose side is the tileset's height, laid in one row, so tile t starts at
      // x = tilex*t and a block value indexes its tile directly.
      tilex = tileset.getHeight();
      tiley = tilex;
      for (int t = 0; t < 50; t++) {
        tiles[t] = tileset.getSubimage((tilex * t), 0, tilex, tiley);
      }
      // Must run after both tile size and level size are known, otherwise the image would be sized
      // for the default 4-pixel tiles.
      widther = Math.max(width, height);
      tiler = Math.max(tilex, tiley);
      xx = (tilex / 1) * width + (tiley / 2) * height + (tilex * 2);
      yy = (tiley / 2) * height + ((tiler / 2) * widther + (tiley * 2));
      imgwidth = xx;
      imgheight = yy;
      img = new BufferedImage(imgwidth, imgheight, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      g.setColor(new Color(0, 0, 0, 0));   //The 4 parameters are RGBA.
      g.setComposite(AlphaComposite.Src);
      g.setPaintMode();
      // pos advances with x, then y, then z, so pos = (z*length + y)*width + x, and pos+1,
      // pos+width and pos+width*length are the cells one step along +x, +y and +z. Layers are
      // drawn bottom up, so later blocks paint over earlier ones.
      while (z < height) {
        block = minecraftlevel.blocks[pos];
        if (block != 0) {
          // Cells past the last column, row or layer count as empty, so border blocks are drawn
          // and no lookup runs past the edge.
          if (x != width-1) {
            blockright = minecraftlevel.blocks[pos + 1];
          }
          else {
            blockright = 0;
          }
          if (y != length-1) {
            blockleft = minecraftlevel.blocks[pos + width];
          }
          else {
            blockleft = 0;
          }
          if (z != height-1) {
            blockup = minecraftlevel.blocks[pos + width * length];
          }
          else {
            blockup = 0;
          }
          // a block is drawn only if at least one neighbour (up, left, right) is air or see-through
          if (blockup == 0 || blockup == 8 || blockup == 9 || blockup == 10 || blockup == 11 || blockup == 18 || blockup == 44 || blockup == 6 || blockup == 37 || blockup == 38 || blockup == 39 || blockup == 40) {
            g.drawImage(tiles[block], screenx(), screeny(), null);
          }
          else {
            if (blockleft == 0 || blockleft == 8 || blockleft == 9 || blockleft == 10 || blockleft == 11 || blockleft == 18 || blockleft == 44 || blockleft == 6 || blockleft == 37 || blockleft == 38 || blockleft == 39 || blockleft == 40) {
              g.drawImage(tiles[block], screenx(), screeny(), null);
            }
            else {
              if (blockright == 0 || blockright == 8 || blockright == 9 || blockright == 10 || blockright == 11 || blockright == 18 || blockright == 44 || blockright == 6 || blockright == 37 || blockright == 38 || blockright == 39 || blockright == 40) {
                g.drawImage(tiles[block], screenx(), screeny(), null);
              }
            }
          }
        }
        x += 1;
        pos += 1;
        if (x > width-1) {
          y += 1;
          x = 0;
        }
        if (y > length-1) {
          z += 1;
          x = 0;
          y = 0;
          // Prints each finished layer number as progress.
          System.out.println(z);
        }
      }
      g.dispose();
    }  
    catch(IOException e) {
      System.out.println("Could not read tileset " + tilesetdir + ": " + e.getMessage());
      System.exit(1);
    }
    try {
      // img is non-null here because every tileset failure exits above.
      ImageIO.write(img, "png", new File(savedir));
    } catch (IOException e) {
      System.out.println("Could not save " + savedir + ": " + e.getMessage());
      System.exit(1);
    }
    System.out.println("POONTA!");
    System.out.println("exit");
  }
}
