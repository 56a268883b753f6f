/*
 * Reads entries from a ZIP archive held wholly in a byte array and inflates deflate-compressed
 * entries as a stream. The public constructor parses the central directory into parallel name,
 * size and offset arrays. getInputStream then checks the entry's local header and returns either a
 * plain stream over stored bytes or a second ZipReader made with the private constructor. That
 * instance decodes lazily: read pulls bits through needBits and parses each block header,
 * buildHuffman builds the code tables, and inflateCodes fills a 32 KB ring window that read drains
 * into the caller's buffer.
 */
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ZipReader extends InputStream {

	/**
	 * The whole archive; an inflating instance reads its compressed input from this array between
	 * inPos and inEnd.
	 */
	private byte data[]; 

	/**
	 * Parallel arrays indexed by central directory entry. compressedSizes holds the field at offset
	 * 20, and uncompressedSizes the field at offset 24.
	 */
	private int compressedSizes[]; 
	private int uncompressedSizes[]; 
	private String names[]; 
	private int offsets[]; 

	/**
	 * Length tables are indexed by symbol minus 257 and distance tables by distance symbol; for
	 * example length symbol 265 is index 8, with base 11 and 1 extra bit, giving lengths 11 or 12.
	 */
	private static final int[] lengthExtraBits = { 0, 0, 0, 0, 0, 0, 0, 0, 1,
			1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] distExtraBits = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3,
			4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	private static final int[] lengthBase = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13,
			15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163,
			195, 227, 258 };
	private static final int[] distBase = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25,
			33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049,
			3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final byte codeLengthOrder[] = { 16, 17, 18, 0, 8, 7, 9, 6,
			10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	/**
	 * Built once in the static block and shared by all instances; codes hold each symbol's
	 * canonical code and counts hold the per-length end values that decide when a code is
	 * complete.
	 */
	private static int[] fixedLitCodes;
	private static int[] fixedLitCounts;
	private static int[] fixedDistCodes;
	/**
	 * With maximum length 5, the end value 32 exceeds every 5-bit value, so each fixed distance
	 * code is read as exactly 5 bits and, with fixedDistCodes mapping j to j, equals its symbol.
	 */
	private static final int[] fixedDistCounts = { 0, 0, 0, 0, 0, 32 };
	private int[] litCodes;
	private int[] distCodes;
	/**
	 * One-element arrays so buildHuffman can hand back the longest code length in use.
	 */
	private int[] litMaxLen;
	private int[] litCounts;
	private int[] distMaxLen;
	private int[] distCounts;
	private int inPos;
	private int inEnd;
	/**
	 * Pending input bits, least significant first; after each field is consumed bitCount is below
	 * 8, because needBits adds one byte at a time only until enough bits are present.
	 */
	private int bitBuf;
	private int bitCount;
	/**
	 * Ring of the last 32768 output bytes; windowWrite and windowRead are running totals masked
	 * with 0x7fff, and the bytes between them are decoded but not yet returned.
	 */
	private byte window[];
	private int windowWrite;
	private int windowRead;
	private boolean lastBlock;
	/**
	 * True when the next read must parse a new block header; lastBlock holds the final-block bit
	 * of the current block.
	 */
	private boolean blockDone;
	private int blockType;
	private int storedEnd;
	private byte oneByte[];

	// Fixed Huffman tables for deflate block type 1
	static {
		fixedLitCodes = new int[288];
		fixedLitCounts = new int[17];
		fixedDistCodes = new int[32];
		int ai[] = new int[288];
		int i;
		for (i = 0; i < 144; i++)
			ai[i] = 8;
		for (; i < 256; i++)
			ai[i] = 9;
		for (; i < 280; i++)
			ai[i] = 7;
		for (; i < 288; i++)
			ai[i] = 8;
		// Worked: the 24 codes of length 7 start at 0, the 152 of length 8 at (0+24)<<1 = 48 and
		// the 112 of length 9 at (48+152)<<1 = 400, so symbol 256 gets 0, symbol 0 gets 48 and
		// symbol 144 gets 400.
		buildHuffman(ai, 16, fixedLitCodes, fixedLitCounts, null);
		for (int j = 0; j < 32; j++)
			fixedDistCodes[j] = j;
	}

	/**
	 * Parses the directory at once; throws IllegalArgumentException if no acceptable end record or
	 * entry is found.
	 */
	public ZipReader(byte abyte0[]) {
		windowWrite = 0;
		windowRead = 0;
		data = abyte0;
		readCentralDirectory();
	}

	/**
	 * Returns the uncompressed size of the first entry with exactly that name, or -1 if none
	 * matches.
	 */
	public final int getSize(String s) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(s))
				return uncompressedSizes[i];

		return -1;
	}

	/**
	 * Returns null when no entry matches; throws IOException on a bad local header or a size that
	 * reaches past the array.
	 */
	public final InputStream getInputStream(String s) throws IOException {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(s)) {
				int j = offsets[i];
				if (j < 0 || j > data.length - 30)
					throw new IOException(
							"Bad local file header signature in ZIP format.");
				if ((0xff & data[j]) != 80 || (0xff & data[j + 1]) != 75
						|| (0xff & data[j + 2]) != 3 || (0xff & data[j + 3]) != 4)
					throw new IOException(
							"Bad local file header signature in ZIP format.");
				// Any method other than 0 is handed to the inflater.
				int method = (0xff & data[j + 8]) + ((0xff & data[j + 9]) << 8);
				// Skip the local header, file name and extra field
				int k = j
						+ 30
						+ (0xff & data[j + 26])
						+ ((0xff & data[j + 27]) << 8)
						+ (0xff & data[j + 28])
						+ ((0xff & data[j + 29]) << 8);
				// Compared against data.length - k so that a huge size cannot wrap the sum k +
				// size.
				if (compressedSizes[i] < 0 || k > data.length || compressedSizes[i] > data.length - k)
					throw new IOException("Not acceptable ZIP data.");
				if (method == 0)
					return new ByteArrayInputStream(data, k, compressedSizes[i]);
				return new ZipReader(data, k, compressedSizes[i]);
			}

		return null;
	}

	private void readCentralDirectory() {
		int k;
		// Search for the end of central directory record
		int l = data.length >= 65557 ? (data.length - 65557) + 1 : 0;
		for (;; l++) {
			if (l > data.length - 22)
				throw new IllegalArgumentException(
						"Bad signature in ZIP format.");
			if ((0xff & data[l]) != 80 || (0xff & data[l + 1]) != 75
					|| (0xff & data[l + 2]) != 5 || (0xff & data[l + 3]) != 6)
				continue;
			k = (0xff & data[l + 16]) + ((0xff & data[l + 17]) << 8)
					+ ((0xff & data[l + 18]) << 16)
					+ ((0xff & data[l + 19]) << 24);
			// A candidate counts only if its directory offset points at a central header signature
			// and its paired disk and entry-count fields agree, which rejects the signature bytes
			// appearing inside other data.
			if (k >= 0 && k <= data.length - 4
					&& (0xff & data[k]) == 80 && (0xff & data[k + 1]) == 75
					&& (0xff & data[k + 2]) == 1 && (0xff & data[k + 3]) == 2
					&& data[l + 4] == data[l + 6] && data[l + 5] == data[l + 7]
					&& data[l + 8] == data[l + 10] && data[l + 9] == data[l + 11])
				break;
		}
		int i1 = (0xff & data[l + 8]) + ((0xff & data[l + 9]) << 8);
		int j1 = k;
		compressedSizes = new int[i1];
		uncompressedSizes = new int[i1];
		names = new String[i1];
		offsets = new int[i1];
		for (int k1 = 0; k1 < i1; k1++) {
			if (j1 < 0 || j1 > data.length - 46)
				throw new IllegalArgumentException(
						"Bad signature in ZIP format.");
			if ((0xff & data[j1]) != 80 || (0xff & data[j1 + 1]) != 75
					|| (0xff & data[j1 + 2]) != 1 || (0xff & data[j1 + 3]) != 2)
				throw new IllegalArgumentException(
						"Bad signature in ZIP format.");
			// Entry fields sit at fixed offsets: method at 10, sizes at 20 and 24, name, extra and
			// comment lengths at 28, 30 and 32, local header offset at 42 and the name at 46.
			j1 += 10;
			int l1 = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8);
			// A single entry with another method rejects the whole archive.
			if (l1 != 0 && l1 != 8)
				throw new IllegalArgumentException("Not acceptable ZIP data.");
			j1 += 10;
			compressedSizes[k1] = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8)
					+ ((0xff & data[j1 + 2]) << 16)
					+ ((0xff & data[j1 + 3]) << 24);
			j1 += 4;
			uncompressedSizes[k1] = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8)
					+ ((0xff & data[j1 + 2]) << 16)
					+ ((0xff & data[j1 + 3]) << 24);
			j1 += 4;
			int i2 = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8);
			j1 += 2;
			int j2 = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8);
			j1 += 2;
			int k2 = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8);
			j1 += 10;
			offsets[k1] = (0xff & data[j1]) + ((0xff & data[j1 + 1]) << 8)
					+ ((0xff & data[j1 + 2]) << 16)
					+ ((0xff & data[j1 + 3]) << 24);
			j1 += 4;
			if (i2 > data.length - j1)
				throw new IllegalArgumentException("Not acceptable ZIP data.");
			// The name is decoded with the platform default charset.
			names[k1] = new String(data, j1, i2);
			int l2 = j1 += i2;
			int i3 = j1 += j2;
			// Moves past the name, extra field and comment to the next header.
			j1 = l2 + j2 + k2;
		}
	}

	/**
	 * Starts with blockDone set so that the first read parses a block header.
	 */
	private ZipReader(byte abyte0[], int i, int j) {
		windowWrite = 0;
		windowRead = 0;
		data = abyte0;
		inPos = i;
		inEnd = i + j;
		blockDone = true;
		window = new byte[32768];
		litMaxLen = new int[1];
		distMaxLen = new int[1];
		oneByte = new byte[1];
	}

	public final int read() throws IOException {
		if (read(oneByte, 0, 1) != -1)
			return 0xff & oneByte[0];
		else
			return -1;
	}

	/**
	 * Fills abyte0 from i up to i + j and returns the count copied, or -1 once the last block is
	 * done and nothing was copied. Each pass first drains the window, then decodes more input, so
	 * it returns only when the request is filled or the stream ends.
	 */
	public final int read(byte abyte0[], int i, int j) throws IOException {
		int k = i + j;
		int l = 0;
		do {
			int i1;
			int j1;
			// Copy already inflated bytes out of the sliding window
			if (windowRead < windowWrite) {
				if (windowWrite - windowRead > 32768)
					throw new IOException("Bug!");
				// When the unread bytes wrap past the ring's end, copy up to offset 32768 first;
				// e.g. read at 32760 and write at 32780 (offset 12) copies 8 bytes here and 12
				// below.
				if ((windowRead & 0x7fff) >= (windowWrite & 0x7fff)) {
					i1 = 32768 - (windowRead & 0x7fff);
					if (i1 > k - i)
						i1 = k - i;
					System.arraycopy(window, windowRead & 0x7fff, abyte0, i, i1);
					i += i1;
					windowRead += i1;
					l += i1;
				}
				if (i < k) {
					if (k - i >= windowWrite - windowRead) {
						i1 = windowWrite;
						j1 = windowRead;
					} else {
						i1 = k;
						j1 = i;
					}
					i1 = i1 - j1;
				} else {
					i1 = 0;
				}
				System.arraycopy(window, windowRead & 0x7fff, abyte0, i, i1);
				i += i1;
				windowRead += i1;
				l += i1;
			}
			if (i == k)
				return l;
			if (blockDone) {
				if (lastBlock)
					if (l > 0)
						return l;
					else
						return -1;
				blockDone = false;
				// Block header: one final-block bit, then two type bits.
				needBits(1);
				lastBlock = (bitBuf & 1) != 0;
				bitBuf >>>= 1;
				bitCount--;
				needBits(2);
				blockType = 3 & bitBuf;
				bitBuf >>>= 2;
				bitCount -= 2;
				if (blockType == 0) {
					// Stored block: drop the bits left in the current byte, then read LEN and
					// NLEN, which must be its ones' complement.
					bitBuf >>>= bitCount;
					bitCount = 0;
					if (inPos > inEnd - 4)
						throw new EOFException("End of archive.");
					int i2 = ((0xff & data[inPos]) + ((0xff & data[inPos + 1]) << 8));
					if (i2 != (0xffff & ~(((0xff & data[inPos + 2])) + ((0xff & data[inPos + 3]) << 8))))
						throw new IOException("Illegal Stored block.");
					inPos += 4;
					if (i2 > inEnd - inPos)
						throw new IOException("Illegal Stored block.");
					storedEnd = inPos + i2;
				} else if (blockType == 2) {
					// Dynamic block: 257-288 literal/length lengths, 1-32 distance lengths and
					// 4-19 code-length code lengths.
					needBits(5);
					int j2 = (0x1f & bitBuf) + 257;
					bitBuf >>>= 5;
					bitCount -= 5;
					needBits(5);
					int k2 = (0x1f & bitBuf) + 1;
					bitBuf >>>= 5;
					bitCount -= 5;
					needBits(4);
					int l2 = (0xf & bitBuf) + 4;
					bitBuf >>>= 4;
					bitCount -= 4;
					int ai1[] = new int[19];
					for (int i3 = 0; i3 < l2; i3++) {
						needBits(3);
						ai1[codeLengthOrder[i3]] = 7 & bitBuf;
						bitBuf >>>= 3;
						bitCount -= 3;
					}

					int ai2[] = new int[19];
					int ai3[] = new int[9];
					int ai4[] = new int[1];
					// Code-length codes are at most 7 bits, so a maximum of 8 suffices; ai4
					// receives the longest length used.
					buildHuffman(ai1, 8, ai2, ai3, ai4);
					int ai5[] = new int[j2 + k2];
					int i4 = 0;
					int j4 = 0;
					do {
						if (j4 >= j2 + k2)
							break;
						int k4 = 0;
						int l4 = 0;
						// Reads one bit at a time, most significant first, until the value is
						// below the end of codes of this length or the longest length is reached;
						// the symbol is then found by scanning ai2 for that value.
						do {
							k4++;
							needBits(1);
							l4 = (l4 << 1) | (bitBuf & 1);
							bitBuf >>>= 1;
							bitCount--;
						} while (ai3[k4] <= l4 && k4 < ai4[0]);
						int i5;
						for (i5 = 0; i5 < ai2.length && ai2[i5] != l4; i5++)
							;
						if (i5 == ai2.length)
							throw new IOException("No code found.");
						// 0-15 are lengths; 16 repeats the previous length 3-6 times, 17 writes
						// 3-10 zeros and 18 writes 11-138 zeros, e.g. 18 with extra bits 0x7f
						// gives 11+127 = 138. Each run is checked against the total first.
						if (i5 < 16) {
							ai5[j4++] = i5;
							i4 = i5;
							continue;
						}
						if (i5 == 16) {
							needBits(2);
							if (j4 + 3 + (3 & bitBuf) > j2 + k2)
								throw new IOException("Error in compressed data.");
							for (int j5 = 3 + (3 & bitBuf); j5-- > 0;)
								ai5[j4++] = i4;

							bitBuf >>>= 2;
							bitCount -= 2;
							continue;
						}
						if (i5 == 17) {
							i4 = 0;
							needBits(3);
							if (j4 + 3 + (7 & bitBuf) > j2 + k2)
								throw new IOException("Error in compressed data.");
							for (int k5 = 3 + (7 & bitBuf); k5-- > 0;)
								ai5[j4++] = 0;

							bitBuf >>>= 3;
							bitCount -= 3;
							continue;
						}
						if (i5 == 18) {
							i4 = 0;
							needBits(7);
							if (j4 + 11 + (0x7f & bitBuf) > j2 + k2)
								throw new IOException("Error in compressed data.");
							for (int l5 = 11 + (0x7f & bitBuf); l5-- > 0;)
								ai5[j4++] = 0;

							bitBuf >>>= 7;
							bitCount -= 7;
						} else {
							throw new IOException("Bug!");
						}
					} while (true);
					// The combined length list is split into the literal/length and distance
					// tables.
					litCodes = new int[288];
					litCounts = new int[17];
					int ai6[] = new int[j2];
					System.arraycopy(ai5, 0, ai6, 0, j2);
					buildHuffman(ai6, 16, litCodes, litCounts, litMaxLen);
					distCodes = new int[32];
					distCounts = new int[33];
					int ai7[] = new int[k2];
					System.arraycopy(ai5, j2, ai7, 0, k2);
					buildHuffman(ai7, 16, distCodes, distCounts, distMaxLen);
				} else if (blockType == 3)
					throw new IOException("Error in compressed data.");
			}
			if (blockType == 0) {
				// Copies the lesser of what remains in the block and what the caller still wants.
				if (storedEnd - inPos >= k - i) {
					i1 = k;
					j1 = i;
				} else {
					i1 = storedEnd;
					j1 = inPos;
				}
				int k1 = i1 - j1;
				System.arraycopy(data, inPos, abyte0, i, k1);
				// Stored bytes also go into the window, for later blocks to copy from.
				for (int l1 = 0; l1 < k1; l1++)
					window[windowWrite++ & 0x7fff] = data[inPos + l1];
				// Stored bytes go straight to the caller, so nothing in the window is left
				// pending.
				windowRead = windowWrite;
				inPos += k1;
				i += k1;
				l += k1;
				if (inPos == storedEnd)
					blockDone = true;
			} else if (blockType == 1)
				inflateCodes(fixedLitCodes, fixedDistCodes, fixedLitCounts,
						fixedDistCounts, 16, 5);
			else if (blockType == 2)
				inflateCodes(litCodes, distCodes, litCounts, distCounts,
						litMaxLen[0], distMaxLen[0]);
			else
				throw new IOException("Error in compressed data.");
		} while (true);
	}

	public final void close() {
		oneByte = null;
		window = null;
		data = null;
		distCounts = null;
		distMaxLen = null;
		litMaxLen = null;
		distCodes = null;
		litCodes = null;
	}

	/**
	 * Adds whole input bytes above the buffered bits until at least i are present; throws
	 * EOFException if the compressed range runs out first.
	 */
	private void needBits(int i) throws EOFException {
		while (bitCount < i) {
			if (inPos >= inEnd)
				throw new EOFException("End of archive.");
			bitBuf |= (0xff & data[inPos++]) << bitCount;
			bitCount += 8;
		}
	}

	// Decodes Huffman-coded symbols into the window until enough output is buffered
	private void inflateCodes(int ai[], int ai1[], int ai2[], int ai3[],
			int i, int j) throws IOException {
		int k;
		do {
			// Stops at 512 pending bytes so read can drain them; one copy adds at most 258 more,
			// well under 32768, so unread bytes are not overwritten.
			if ((windowWrite - windowRead) >= 512)
				break;
			int l = 0;
			int j1 = 0;
			do {
				l++;
				needBits(1);
				j1 = (j1 << 1) | (bitBuf & 1);
				bitBuf >>>= 1;
				bitCount--;
			} while (ai2[l] <= j1 && l < i);
			for (k = 0; k < ai.length && ai[k] != j1; k++)
				;
			// Symbol 256 ends the block and 257-285 are lengths; anything else above 255 is
			// rejected.
			if (k >= 256) {
				if (k == 256) {
					blockDone = true;
					return;
				}
				if (k < 257 || k > 285)
					throw new IOException("Illegal code.");
				int i1 = k - 257;
				int k1 = lengthExtraBits[i1];
				needBits(k1);
				int l1 = lengthBase[i1]
						+ ((1 << k1) - 1 & bitBuf);
				bitBuf >>>= k1;
				bitCount -= k1;
				int i2 = 0;
				int j2 = 0;
				do {
					i2++;
					needBits(1);
					j2 = (j2 << 1) | (bitBuf & 1);
					bitBuf >>>= 1;
					bitCount--;
				} while (ai3[i2] <= j2 && i2 < j);
				for (k = 0; k < ai1.length && ai1[k] != j2; k++)
					;
				if (k >= distExtraBits.length)
					throw new IOException("Illegal code.");
				int k2 = distExtraBits[k];
				needBits(k2);
				// E.g. distance symbol 6 has base 9 and 2 extra bits, giving distances 9 to 12.
				int l2 = distBase[k]
						+ ((1 << k2) - 1 & bitBuf);
				bitBuf >>>= k2;
				bitCount -= k2;
				// Copies byte by byte so an overlapping match repeats bytes it has just written;
				// distance 1 and length 4 writes the last byte four times.
				for (int i3 = windowWrite + l1; windowWrite < i3; windowWrite++)
					window[windowWrite & 0x7fff] = window[(windowWrite - l2)
							& 0x7fff];

			} else {
				window[windowWrite++ & 0x7fff] = (byte) (0xff & k);
			}
		} while (true);
	}

	// Builds canonical Huffman codes from code lengths
	private static void buildHuffman(int ai[], int i, int ai1[], int ai2[],
			int ai3[]) {
		// ai4 counts symbols per length; if every length is zero the output tables are left
		// untouched.
		int ai4[] = new int[i + 1];
		for (int j = ai.length - 1; j >= 0; j--)
			ai4[ai[j]]++;

		if (ai4[0] == ai.length)
			return;
		int k = 0;
		ai4[0] = 0;
		for (int l = 1; l <= i; l++) {
			// Each length's first code is the previous first code plus the previous count,
			// doubled; ai4[0] is zeroed so unused symbols do not shift the codes.
			k = (k + ai4[l - 1]) << 1;
			ai2[l] = k;
		}

		if (ai3 != null) {
			int i1;
			for (i1 = i; i1 > 0 && ai4[i1] <= 0; i1--)
				;
			ai3[0] = i1;
		}
		// Codes go out in symbol order within each length, post-incrementing ai2, so afterward
		// ai2[l] is one past the last code of length l, the bound the decoders test; unused
		// symbols get -1.
		for (int j1 = 0; j1 <= ai.length - 1; j1++) {
			int l1 = ai[j1];
			if (l1 != 0)
				ai1[j1] = ai2[l1]++;
			else
				ai1[j1] = -1;
		}

	}
}
