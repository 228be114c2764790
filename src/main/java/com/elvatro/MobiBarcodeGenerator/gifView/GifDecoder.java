/*
 * run walks the byte array once, using the shared cursor pos. It reads the header and global
 * colour table first, then extension and image blocks until the trailer. A graphic control
 * extension only sets disposal, delay and transparent; the next readImage consumes them and resets
 * them. Each image is decoded by decodeLzw and drawn over one canvas that lives for the whole
 * stream. It is then snapshotted into a GifFrame appended to the first/last chain, and finally
 * disposed as asked. Reading past the end throws, and run turns that into a failed parse.
 */
package com.elvatro.MobiBarcodeGenerator.gifView;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Decodes a GIF (87a or 89a) into a chain of GifFrames, each the whole picture at that frame with
 * its delay in ms, and reports to a GifAction: parseOk(true, index) for each frame read, then
 * parseOk(true, -1) at the end, or parseOk(false, -1) when the bytes are not a whole GIF.
 */
public class GifDecoder
{
	/**
	 * LZW codes are at most 12 bits wide, which gives 4096 table entries.
	 */
	private static final int MAX_CODES = 4096;
	/**
	 * Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
	 * from 2, then every 2nd from 1.
	 */
	private static final int[] PASS_START = {0, 4, 2, 1};
	private static final int[] PASS_STEP = {8, 8, 4, 2};

	private final byte[] data;
	private final GifAction action;
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	private GifFrame first;
	private GifFrame last;
	private int frameCount;
	// From the graphic control extension, for the next image only.
	private int disposal;
	private int delay;
	/**
	 * -1 matches no colour index, since indices are always 0..255.
	 */
	private int transparent = -1;

	public GifDecoder(byte[] data, GifAction action)
	{
		this.data = data;
		this.action = action;
	}

	/** The first frame, or null until a whole GIF is read. */
	public GifFrame getFrames()
	{
		return first;
	}

	public void run()
	{
		boolean ok;
		try
		{
			ok = readStream();
		}
		catch (RuntimeException e)
		{
			// Truncated or malformed data.
			ok = false;
		}
		// Frames already reported through parseOk stay reported, but getFrames returns null after
		// any failure.
		if (!ok)
		{
			first = null;
		}
		action.parseOk(ok, -1);
	}

	private boolean readStream()
	{
		// 13 bytes is the 6-byte header plus the 7-byte screen descriptor. Only the signature is
		// checked; the version bytes are skipped by starting at 6.
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
		{
			return false;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		// Bit 7 flags a global colour table, and the low three bits give its size.
		int packed = read();
		pos += 2; // background colour index and aspect ratio
		if ((packed & 0x80) != 0)
		{
			globalTable = readTable(packed & 7);
		}
		// Starts as all 0, which is fully transparent. It keeps earlier frames' pixels, so each
		// frame is the whole picture.
		int[] canvas = new int[width * height];
		while (true)
		{
			switch (read())
			{
			case 0x21:
				if (read() == 0xF9)
				{
					readControl();
				}
				else
				{
					// Other extensions are skipped: their label is read, then all their
					// sub-blocks.
					readBlocks();
				}
				break;
			case 0x2C:
				if (!readImage(canvas))
				{
					return false;
				}
				break;
			case 0x3B:
				// A stream that has no image counts as failed.
				return first != null;
			default:
				return false;
			}
		}
	}

	private void readControl()
	{
		pos++; // block size
		int packed = read();
		disposal = (packed >> 2) & 7;
		// The delay is stored in hundredths of a second, so 10 becomes 100 ms.
		delay = readShort() * 10;
		int index = read();
		transparent = (packed & 1) != 0 ? index : -1;
		// Consumes the zero-size block terminator.
		readBlocks();
	}

	private boolean readImage(int[] canvas)
	{
		int left = readShort();
		int top = readShort();
		int w = readShort();
		int h = readShort();
		int packed = read();
		// A local table replaces the global one for this image only.
		int[] table = (packed & 0x80) != 0 ? readTable(packed & 7) : globalTable;
		if (table == null)
		{
			return false;
		}
		boolean interlaced = (packed & 0x40) != 0;
		int minCodeSize = read();
		byte[] indices = decodeLzw(minCodeSize, readBlocks(), w * h);
		// Disposal 3 restores the picture as it was before this image, so the canvas is saved
		// before drawing.
		int[] saved = disposal == 3 ? canvas.clone() : null;
		int pass = 0;
		int row = 0;
		int step = interlaced ? PASS_STEP[0] : 1;
		// i counts rows in stream order, and row is where each one lands. Interlaced with h = 10,
		// the rows land in the order 0, 8, then 4, then 2, 6, then 1, 3, 5, 7, 9.
		for (int i = 0; i < h; i++)
		{
			int y = top + row;
			// Pixels outside the logical screen are skipped.
			for (int x = 0; y < height && x < w && left + x < width; x++)
			{
				int index = indices[i * w + x] & 0xFF;
				// Transparent pixels and indices past the end of the table leave the canvas as it
				// was.
				if (index != transparent && index < table.length)
				{
					canvas[y * width + left + x] = table[index];
				}
			}
			row += step;
			// This is a loop rather than an if, because a short image can have empty passes. With
			// h = 3, the pass starting at row 4 has no rows.
			while (interlaced && row >= h && pass < 3)
			{
				pass++;
				row = PASS_START[pass];
				step = PASS_STEP[pass];
			}
		}
		GifFrame frame = new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay);
		if (first == null)
		{
			first = frame;
		}
		else
		{
			last.nextFrame = frame;
		}
		last = frame;
		// Frame indices count from 0.
		action.parseOk(true, frameCount++);
		// Disposal runs after the snapshot, so it only shows in later frames. Disposal 2 clears
		// this image's area to transparent.
		if (disposal == 2)
		{
			for (int y = top; y < top + h && y < height; y++)
			{
				for (int x = left; x < left + w && x < width; x++)
				{
					canvas[y * width + x] = 0;
				}
			}
		}
		else if (saved != null)
		{
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		// Control values apply to one image only.
		disposal = 0;
		delay = 0;
		transparent = -1;
		return true;
	}

	/** Decodes the LZW data into count colour indices; missing ones stay 0. */
	private static byte[] decodeLzw(int minCodeSize, byte[] block, int count)
	{
		byte[] pixels = new byte[count];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// Example with minCodeSize 2: clear is 4, end of information is 5, the first free code is
		// 6, and codes start 3 bits wide.
		int clear = 1 << minCodeSize;
		int codeSize = minCodeSize + 1;
		int mask = (1 << codeSize) - 1;
		int avail = clear + 2;
		int old = -1;
		int firstByte = 0;
		int top = 0;
		int pi = 0;
		int bits = 0;
		int datum = 0;
		// Codes below clear stand for themselves, and every prefix chain ends at one of them.
		for (int c = 0; c < clear; c++)
		{
			suffix[c] = (byte) c;
		}
		for (int i = 0; i < block.length && pi < count; i++)
		{
			// Bytes are packed least significant bit first, so each new byte goes above the bits
			// still held.
			datum |= (block[i] & 0xFF) << bits;
			bits += 8;
			while (bits >= codeSize && pi < count)
			{
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear)
				{
					codeSize = minCodeSize + 1;
					mask = (1 << codeSize) - 1;
					avail = clear + 2;
					old = -1;
					continue;
				}
				// End of information, or a code that is not defined yet.
				if (code == clear + 1 || code > avail || (old == -1 && code > clear))
				{
					return pixels;
				}
				if (old == -1)
				{
					pixels[pi++] = suffix[code];
					old = code;
					firstByte = code;
					continue;
				}
				int in = code;
				// A code equal to avail is the one being defined right now. It stands for old's
				// string followed by that string's first byte.
				if (code == avail)
				{
					stack[top++] = (byte) firstByte;
					code = old;
				}
				// Walks the chain back to a root code while pushing suffixes, so the stack holds
				// the string reversed.
				while (code > clear)
				{
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				firstByte = suffix[code] & 0xFF;
				stack[top++] = (byte) firstByte;
				if (avail < MAX_CODES)
				{
					prefix[avail] = (short) old;
					suffix[avail] = (byte) firstByte;
					avail++;
					// The code width grows when avail passes the current mask. For example, avail
					// 8 with mask 7 makes codes 4 bits wide and the mask 15. At 4096 the table is
					// full and the width stays at 12 bits.
					if ((avail & mask) == 0 && avail < MAX_CODES)
					{
						codeSize++;
						mask += avail;
					}
				}
				old = in;
				// Pops the string into pixels in order and drops anything past count.
				while (top > 0 && pi < count)
				{
					pixels[pi++] = stack[--top];
				}
			}
		}
		return pixels;
	}

	private int[] readTable(int sizeBits)
	{
		// 2 << sizeBits gives the entry count: 0 gives 2 and 7 gives 256. Each entry is three
		// bytes, R, G, B, made opaque.
		int[] table = new int[2 << sizeBits];
		for (int i = 0; i < table.length; i++)
		{
			table[i] = 0xFF000000 | read() << 16 | read() << 8 | read();
		}
		return table;
	}

	/** Reads data sub-blocks up to their terminator and returns their bytes joined. */
	private byte[] readBlocks()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// A size byte of 0 ends the run. A size that reaches past the end of data throws, and run
		// catches it.
		while ((size = read()) > 0)
		{
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private int readShort()
	{
		// Little-endian: bytes 0x2C then 0x01 give 300.
		return read() | read() << 8;
	}

	private int read()
	{
		return data[pos++] & 0xFF;
	}
}
