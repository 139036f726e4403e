"""Writers for the game's resource packs (read by GameCanvas.openResource/readEntry).

Pack: a jar resource with no extension. Big-endian: u16 count, count x u32 length,
then the entries' bytes in order.

Sprite entry (read by Sprite.load):
  u16 moduleCount, moduleCount x {u16 x, u16 y, u16 w, u16 h}   rectangles of the PNG
  u16 frameCount, frameCount x u8 (modules in the frame),
      then for every frame module {u8 module, s8 dx, s8 dy, u8 flags}
  u16 animCount, animCount x u8 (frames in the animation),
      then for every animation frame {u8 frame, u8 delay, s8 dx, s8 dy, u8 flags}
  u8 paletteCount (>= 1), (paletteCount - 1) x u32 0xRRGGBB: palette p >= 1 draws
      every opaque pixel in that colour; palette 0 is the PNG as it is
  u32 pngLength, the PNG
"""
import os
import struct
import zlib


def write_pack(path, entries):
    out = struct.pack(">H", len(entries))
    for e in entries:
        out += struct.pack(">I", len(e))
    for e in entries:
        out += e
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(out)


def png(width, height, pixel):
    """pixel(x, y) -> 0xAARRGGBB; returns the bytes of an RGBA PNG."""
    rows = b""
    for y in range(height):
        rows += b"\0"
        for x in range(width):
            argb = pixel(x, y)
            rows += struct.pack(">BBBB", (argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >> 24) & 255)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def sprite(modules, frames, anims, image, palettes=()):
    """modules: [(x, y, w, h)]; frames: [[(module, dx, dy)]]; anims: [[(frame, delay)] or
    [(frame, delay, dx, dy)]]; image: PNG bytes; palettes: extra colours 0xRRGGBB."""
    out = struct.pack(">H", len(modules))
    for m in modules:
        out += struct.pack(">HHHH", *m)
    out += struct.pack(">H", len(frames)) + bytes(len(f) for f in frames)
    for f in frames:
        for fm in f:
            out += struct.pack(">BbbB", fm[0], fm[1], fm[2], 0)
    out += struct.pack(">H", len(anims)) + bytes(len(a) for a in anims)
    for a in anims:
        for af in a:
            dx, dy = (af[2], af[3]) if len(af) > 2 else (0, 0)
            out += struct.pack(">BBbbB", af[0], af[1], dx, dy, 0)
    out += struct.pack(">B", 1 + len(palettes))
    for p in palettes:
        out += struct.pack(">I", p)
    return out + struct.pack(">I", len(image)) + image


def wav_silence(seconds=0.1, rate=8000):
    """A PCM WAV of silence (8-bit mono), which javax.microedition.media plays."""
    n = int(seconds * rate)
    data = b"\x80" * n
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + n) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", n) + data)


def text_set(texts):
    """texts: {id: str}. Returns (index entry, character entry): u16 count, (count + 1) x u16
    offset into the character entry; text i is bytes [offset i, offset i+1), ISO-8859-1.
    In the source strings '\\n' is a line break (byte 10) and {0} the number that
    GameCanvas.setTextNumber(0, v) sets (byte 1)."""
    count = max(texts) + 1 if texts else 0
    chars, offsets = b"", [0]
    for i in range(count):
        s = texts.get(i, "").replace("\\n", "\n").replace("{0}", "\x01")
        chars += s.encode("latin-1")
        offsets.append(len(chars))
    return struct.pack(">H", count) + b"".join(struct.pack(">H", o) for o in offsets), chars


def read_texts(path):
    """A text source file: one text a line, '<id>: <text>'; '#' starts a comment line."""
    texts = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\n")
            if line.strip() and not line.startswith("#"):
                key, _, text = line.partition(": ")
                texts[int(key)] = text
    return texts
