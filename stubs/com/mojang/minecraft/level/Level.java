// Stand-in for the game's level class, which cannot be had here: only the members isocraft reads.
package com.mojang.minecraft.level;

public class Level {
  // width runs along x, height along the second horizontal axis and depth is vertical; the block at
  // x, y and z (vertical) is blocks[x + y*width + z*width*height].
  public int width;
  public int height;
  public int depth;
  public byte[] blocks;
}
