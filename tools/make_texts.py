"""Builds src/main/resources/t0, the game's texts, from tools/texts.

Set S (0..6) = entries 2S (index) and 2S+1 (characters), made from every file whose name
starts with "setS" (ids must not overlap). Set 7 of level L (1..20) = entries 14+2(L-1) and
15+2(L-1), made from levelL.txt. A missing file gives an empty set.
Line format: '<id>: <text>', '\\n' a line break, {0} the number; '#' starts a comment line.
Run: python3 tools/make_texts.py
"""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import packs
from make_art import char_map

TOOLS = os.path.dirname(os.path.abspath(__file__))
TEXTS = os.path.join(TOOLS, "texts")
OUT = os.path.join(TOOLS, "..", "src", "main", "resources", "t0")


def load(paths):
    texts = {}
    for path in paths:
        for i, text in packs.read_texts(path).items():
            if i in texts:
                raise SystemExit("%s: id %d is already given" % (path, i))
            texts[i] = text
    glyphs = char_map()
    for i, text in texts.items():
        for ch in text.replace("\\n", "").replace("{0}", ""):
            if ord(ch) > 255 or glyphs[ord(ch)] == 255:
                raise SystemExit("id %d: no glyph for %r" % (i, ch))
    return texts


def main():
    names = sorted(os.listdir(TEXTS)) if os.path.isdir(TEXTS) else []
    entries = []
    for s in range(7):
        entries += packs.text_set(load(os.path.join(TEXTS, n) for n in names if n.startswith("set%d" % s)))
    for level in range(1, 21):
        name = "level%d.txt" % level
        entries += packs.text_set(load([os.path.join(TEXTS, name)] if name in names else []))
    packs.write_pack(OUT, entries)


if __name__ == "__main__":
    main()
