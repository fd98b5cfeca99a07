// Stand-in for the game's level loader, which cannot be had here: it reads the game's level layout
// (see README.md) and nothing else.
package com.mojang.minecraft.level;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class a {
  public a(Object owner) {
  }

  // Returns null on a stream that cannot be read or that lacks the level magic number.
  public Level a(InputStream in) {
    try (DataInputStream data = new DataInputStream(new GZIPInputStream(in))) {
      if (data.readInt() != 0x271BB788) {
        return null;
      }
      data.readByte();   // version
      data.readUTF();    // level name
      data.readUTF();    // creator's name
      data.readLong();   // creation time
      Level level = new Level();
      level.width = data.readShort();
      level.height = data.readShort();
      level.depth = data.readShort();
      level.blocks = new byte[level.width * level.height * level.depth];
      data.readFully(level.blocks);
      return level;
    } catch (IOException e) {
      return null;
    }
  }
}
