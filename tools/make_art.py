"""Writes the game's placeholder art and sounds under src/main/resources:
g0 (character map, fonts), dd1..dd7, dd10..dd12 (sprites), dd8, dd9, dd9a, dd9b (silent WAVs).

Every sprite is plain shapes: filled or outlined rectangles and a few letters drawn with the
5x7 font below. Frame and animation numbers follow the draw calls of GameWorld (see the
comments at each sprite). Run: python3 tools/make_art.py
"""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import packs

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# 5x7 font, characters 32..126: five columns a glyph, bit 0 = top row.
FONT = [
    "0000000000", "00005f0000", "0007000700", "147f147f14", "242a7f2a12", "2313086462",
    "3649552250", "0005030000", "001c224100", "0041221c00", "14083e0814", "08083e0808",
    "0050300000", "0808080808", "0060600000", "2010080402", "3e5149453e", "00427f4000",
    "4261514946", "2141454b31", "1814127f10", "2745454539", "3c4a494930", "0171090503",
    "3649494936", "064949291e", "0036360000", "0056360000", "0814224100", "1414141414",
    "0041221408", "0201510906", "324979413e", "7e1111117e", "7f49494936", "3e41414122",
    "7f4141221c", "7f49494941", "7f09090901", "3e4149497a", "7f0808087f", "00417f4100",
    "2040413f01", "7f08142241", "7f40404040", "7f020c027f", "7f0408107f", "3e4141413e",
    "7f09090906", "3e4151215e", "7f09192946", "4649494931", "01017f0101", "3f4040403f",
    "1f2040201f", "3f4038403f", "6314081463", "0708700807", "6151494543", "007f414100",
    "0204081020", "0041417f00", "0402010204", "4040404040", "0001020400", "2054545478",
    "7f48444438", "3844444420", "384444487f", "3854545418", "087e090102", "0c5252523e",
    "7f08040478", "00447d4000", "2040443d00", "7f10284400", "00417f4000", "7c04180478",
    "7c08040478", "3844444438", "7c14141408", "081414187c", "7c08040408", "4854545420",
    "043f444020", "3c4040207c", "1c2040201c", "3c4030403c", "4428102844", "0c5050503c",
    "4464544c44", "0008364100", "00007f0000", "0041360800", "1008081008",
]

CLEAR = 0x00000000


def rgb(c, alpha=255):
    return (alpha << 24) | c


class Bitmap:
    """A small ARGB picture, drawn with rectangles and text."""

    def __init__(self, w, h, colour=CLEAR):
        self.w, self.h = w, h
        self.px = [colour] * (w * h)

    def fill(self, x, y, w, h, colour):
        for j in range(max(0, y), min(self.h, y + h)):
            for i in range(max(0, x), min(self.w, x + w)):
                self.px[j * self.w + i] = colour

    def box(self, x, y, w, h, colour, thick=1):
        self.fill(x, y, w, thick, colour)
        self.fill(x, y + h - thick, w, thick, colour)
        self.fill(x, y, thick, h, colour)
        self.fill(x + w - thick, y, thick, h, colour)

    def text(self, x, y, s, colour, scale=1):
        for ch in s:
            cols = glyph_columns(ch)
            for i, c in enumerate(cols):
                for j in range(7):
                    if c >> j & 1:
                        self.fill(x + i * scale, y + j * scale, scale, scale, colour)
            x += (len(cols) + 1) * scale

    def checker(self, colour):
        for j in range(self.h):
            for i in range(self.w):
                if (i + j) % 2 == 0:
                    self.px[j * self.w + i] = colour


def glyph_columns(ch):
    """The used columns of a glyph (space: two empty columns)."""
    code = ord(ch)
    if code < 32 or code > 126:
        code = ord("?")
    cols = [int(FONT[code - 32][i * 2:i * 2 + 2], 16) for i in range(5)]
    while cols and cols[-1] == 0:
        cols.pop()
    while cols and cols[0] == 0:
        cols.pop(0)
    return cols or [0, 0]


def text_bitmap(s, colour=0xFFFFFF):
    b = Bitmap(text_width(s), 7)
    b.text(0, 0, s, rgb(colour))
    return b


def text_width(s, scale=1):
    return sum((len(glyph_columns(ch)) + 1) * scale for ch in s)


def plain(w, h, fill, border=None, label=None, label_colour=0xFFFFFF, alpha=255):
    """A filled rectangle with an optional 1-pixel border and a centred label."""
    b = Bitmap(w, h, rgb(fill, alpha) if fill is not None else CLEAR)
    if border is not None:
        b.box(0, 0, w, h, rgb(border))
    if label:
        b.text((w - text_width(label) + 1) // 2, (h - 7) // 2, label, rgb(label_colour))
    return b


class Sheet:
    """Modules (pictures), frames (modules at offsets) and animations, written as a Sprite entry."""

    def __init__(self):
        self.modules, self.keys, self.frames, self.anims = [], {}, [], []

    def module(self, key, make):
        if key not in self.keys:
            self.keys[key] = len(self.modules)
            self.modules.append(make())
        return self.keys[key]

    def frame(self, parts=()):
        self.frames.append(list(parts))
        return len(self.frames) - 1

    def anim(self, frames):
        self.anims.append(list(frames))
        return len(self.anims) - 1

    def entry(self, palettes=()):
        # shelf packing, rows of at most 256 pixels (wider modules get their own row)
        width = max([256] + [m.w for m in self.modules])
        x = y = row = 0
        places = []
        for m in self.modules:
            if x + m.w > width:
                x, y, row = 0, y + row, 0
            places.append((x, y))
            x += m.w
            row = max(row, m.h)
        height = max(1, y + row)
        if not self.modules:
            width = 1
        pixels = [CLEAR] * (width * height)
        for m, (mx, my) in zip(self.modules, places):
            for j in range(m.h):
                pixels[(my + j) * width + mx:(my + j) * width + mx + m.w] = m.px[j * m.w:(j + 1) * m.w]
        image = packs.png(width, height, lambda px, py: pixels[py * width + px])
        rects = [(px, py, m.w, m.h) for m, (px, py) in zip(self.modules, places)]
        return packs.sprite(rects, self.frames, self.anims, image, palettes)


def blank_sheet(frames=1, anims=1):
    """A sprite with one empty module, `frames` empty frames and `anims` one-frame animations."""
    s = Sheet()
    s.module("dot", lambda: Bitmap(1, 1))
    for _ in range(frames):
        s.frame()
    for _ in range(anims):
        s.anim([(0, 1)])
    return s.entry()


HUES = [0x3070E0, 0xE04040, 0x40B040, 0xE0C030, 0xA050D0, 0x30C0C0, 0xE08030, 0xC0C0C0]
SHEET_BORDERS = [0x80C0FF, 0xFF9090, 0xFFFFFF, 0x000000, 0xFFFF80, 0x80FF80, 0xFF80FF, 0x404040]
DIRS = [(0, -1), (1, -1), (1, 0), (1, 1), (0, 1), (-1, 1), (-1, 0), (-1, -1)]  # 0 = north, clockwise


# ---------------------------------------------------------------------------------------------
# /g0: entry 0 the character map, entries 1..4 the fonts

def char_map():
    """ISO-8859-1 code -> glyph frame (code - 32); accented letters use the plain letter."""
    plainer = {}
    for base, letters in (("A", "ÀÁÂÃÄÅ"), ("C", "Ç"), ("E", "ÈÉÊË"), ("I", "ÌÍÎÏ"), ("N", "Ñ"),
                          ("O", "ÒÓÔÕÖØ"), ("U", "ÙÚÛÜ"), ("Y", "Ý"), ("a", "àáâãäå"), ("c", "ç"),
                          ("e", "èéêë"), ("i", "ìíîï"), ("n", "ñ"), ("o", "òóôõöø"), ("u", "ùúûü"),
                          ("y", "ýÿ"), ("?", "¿"), ("!", "¡"), ("s", "ß")):
        for ch in letters:
            plainer[ord(ch)] = ord(base)
    out = bytearray(255 for _ in range(256))
    for code in range(256):
        c = plainer.get(code, code)
        if 32 <= c <= 126:
            out[code] = c - 32
    return bytes(out)


def font(colour, scale=1, palettes=()):
    """One frame a glyph (characters 32..126), one module each; advance = module width."""
    s = Sheet()
    for code in range(32, 127):
        cols = glyph_columns(chr(code))
        w, h = (len(cols) + 1) * scale, 9 * scale

        def make(cols=cols, w=w, h=h):
            b = Bitmap(w, h)
            for i, c in enumerate(cols):
                for j in range(7):
                    if c >> j & 1:
                        b.fill(i * scale, (j + 1) * scale, scale, scale, rgb(colour))
            return b
        s.frame([(s.module(code, make), 0, 0)])
    return s.entry(palettes)


def make_g0():
    packs.write_pack(os.path.join(OUT, "g0"), [
        char_map(),
        font(0xFFFFFF, palettes=(0xFFE040,)),   # 0: normal text, palette 1 = highlight
        font(0x000000),                          # 1: speech bubbles and popups (light backgrounds)
        font(0xFFFFA0, palettes=(0xFF3030,)),    # 2: numbers, palette 1 = red ("can't afford", damage)
        font(0xFFD040, scale=2),                 # 3: titles
    ])


# ---------------------------------------------------------------------------------------------
# Units: /dd1 entries 0..6 = sheets 0..6, /dd2 entries 0..11 = sheets 7..18 (GameWorld unitSheets).
# Unit kind k (unitTypes[t][21], 0..4) owns animations 25k + 8*state + direction
# (state 0 idle, 1 move, 2 attack; direction 0 = north, clockwise); 25k+24 is spare.
# Exactly 125 animations: the module builder reads usedAnimSets[sheet][anim / 25].
# A unit is drawn at its cell's top-left corner (24x24 cell): a square in the kind's colour,
# border in the sheet's colour, the kind's letter, and a white dot on the side it faces.

def unit_sheet(sheet):
    s = Sheet()
    dot = s.module("dot", lambda: plain(3, 3, 0xFFFFFF))
    hit = s.module("hit", lambda: plain(3, 3, 0xFFFF00, 0xFF0000))
    for kind in range(5):
        body = s.module(("body", kind), lambda kind=kind: plain(
            12, 14, HUES[kind], SHEET_BORDERS[sheet % 8], "ABCDE"[kind]))
        idle, move, attack = [], [], []
        for d, (dx, dy) in enumerate(DIRS):
            dot_at = (11 + dx * 8, 10 + dy * 9)
            idle.append(s.frame([(body, 6, 4), (dot, dot_at[0], dot_at[1])]))
            move.append(s.frame([(body, 6, 3), (dot, dot_at[0], dot_at[1] - 1)]))
            attack.append(s.frame([(body, 6 + dx, 4 + dy), (hit, 11 + dx * 10, 10 + dy * 11)]))
        # 6 frames in every state: a unit can change state without its frame counter being reset;
        # the blow of an attack lands on frame 4 (GameWorld.updateGame)
        for d in range(8):
            s.anim([(idle[d], 3)] * 6)
        for d in range(8):
            s.anim([(idle[d], 1)] * 3 + [(move[d], 1)] * 3)
        for d in range(8):
            s.anim([(idle[d], 2), (idle[d], 2), (attack[d], 2), (attack[d], 2), (attack[d], 3), (idle[d], 2)])
        s.anim([(idle[4], 8)])
    return s.entry()


# ---------------------------------------------------------------------------------------------
# Buildings: /dd3 entries 0..3 = sheets 0..3, /dd4 entries 0..3 = sheets 17..20 (buildingSheets).
# Building kind k (unitTypes[t][21], 0..31 here) owns animations 3k, 3k+1, 3k+2:
#   3k: 26 frames; 0..14 under construction (outline), 15..25 finished by hit points
#       (15..17 with a red damage mark); drawn at the top-left of the 2x2 cells (48x48).
#   3k+1: the icon (1 frame), shown through a 24x25 window from (6, 5) in the panels.
#   3k+2: the finished building (1 frame).
# Frames 1, 2, 3 are the flag of type 0 (red = side 1, grey = neutral, blue = side 0), drawn
# from the centre top of the 2x2 cells.
BUILDING_KINDS = 32


def building_sheet(sheet):
    s = Sheet()
    s.frame()
    pole = s.module("pole", lambda: plain(2, 30, 0x806040))
    for colour in (0xE04040, 0xC0C0C0, 0x3070E0):
        cloth = s.module(("cloth", colour), lambda colour=colour: plain(11, 8, colour, 0x000000))
        s.frame([(pole, -1, -18), (cloth, 1, -18)])
    mark = s.module("mark", lambda: plain(6, 6, 0xFF2000, 0x000000))
    for kind in range(BUILDING_KINDS):
        colour = HUES[kind % 8]
        border = SHEET_BORDERS[(sheet + kind // 8) % 8]
        body = s.module(("body", colour, border), lambda: plain(40, 40, colour, border))
        site = s.module(("outline", colour), lambda: plain(40, 40, None, colour))
        icon = s.module(("icon", colour, border), lambda: plain(30, 30, colour, border))
        label = s.module(("label", kind), lambda: text_bitmap(str(kind)))
        lx = (40 - text_width(str(kind))) // 2
        building = s.frame([(body, 4, 4), (label, 4 + lx, 20)])
        damaged = s.frame([(body, 4, 4), (label, 4 + lx, 20), (mark, 30, 8)])
        building_site = s.frame([(site, 4, 4), (label, 4 + lx, 20)])
        icon_frame = s.frame([(icon, 3, 2), (label, 3 + lx - 5, 13)])
        s.anim([(building_site, 1)] * 15 + [(damaged, 1)] * 3 + [(building, 1)] * 8)
        s.anim([(icon_frame, 1)])
        s.anim([(building, 1)])
    return s.entry()


# ---------------------------------------------------------------------------------------------
# /dd5: 0 icons, 1/2 HUD skin (side 0 / side 1), 3 ability icons, 4/5 hero portraits
# (side 1 / side 0), 6/7 level-end board (side 0 / side 1), 8 upgrade icons.

def icon_sheet():
    """iconSprite: 166 frames, 33 animations (cursor, markers, objective states, arrows)."""
    s = Sheet()

    def part(key, w, h, fill, border=None, label=None, label_colour=0xFFFFFF):
        return s.module(key, lambda: plain(w, h, fill, border, label, label_colour))

    for f in range(166):
        s.frame()

    def set_frame(f, parts):
        s.frames[f] = list(parts)
    checker = s.module("checker", lambda: checker_bitmap(176, 205))
    set_frame(32, [(part("f32", 12, 12, 0x806040, 0xFFFFFF, "5"), 0, 0)])
    set_frame(46, [(checker, -88, -102)])                   # "not available" shade over a slot
    set_frame(56, [(part("coin", 8, 8, 0xFFD000, 0x805000), 0, 0)])
    set_frame(57, [(part("tail57", 5, 5, 0xFFFFFF, 0x000000), 0, -1)])
    set_frame(62, [(part("msg", 12, 12, 0x3060C0, 0xFFFFFF, "!"), 0, 0)])
    for f, c in zip(range(71, 76), (0xFFFFFF, 0x40FF40, 0xFFFFFF, 0xFF4040, 0xFFFFFF)):
        set_frame(f, [(part(("badge", c), 14, 4, None, c), -7, -14)])
    set_frame(76, [(part("hudbar", 176, 17, 0x202030, 0x8080A0), -88, -17)])
    set_frame(101, [(part("arrow", 8, 6, 0xFFFFFF), 0, 0)])
    set_frame(104, [(part("f104", 10, 10, 0xC04040, 0xFFFFFF), 0, 0)])
    set_frame(105, [(part("f105", 10, 10, 0x4080C0, 0xFFFFFF), 0, 0)])
    for f in (160, 162):
        set_frame(f, [(part("tail_down", 5, 9, 0xFFFF77, 0xFFAA11), -2, -9)])
    for f in (161, 163):
        set_frame(f, [(part("tail_up", 5, 9, 0xFFFF77, 0xFFAA11), -2, 0)])
    set_frame(164, [(part("more", 6, 6, 0x804000), 0, 0)])
    set_frame(165, [(part("done", 6, 6, 0x008000), 0, 0)])

    def box_frames(key, w, h, colour):
        """8 anim frames of a blinking outline box (a cursor), made of 2 frames."""
        on = part((key, "on"), w, h, None, colour)
        inner = part((key, "in"), w - 2, h - 2, None, colour)
        thin, thick = s.frame([(on, 0, 0)]), s.frame([(on, 0, 0), (inner, 1, 1)])
        return [(thin, 1), (thin, 1), (thick, 1), (thick, 1)] * 2

    def square_frames(key, w, colour, count):
        """`count` frames of a square that shrinks towards the cell centre (a command marker)."""
        out = []
        for i in range(count):
            size = max(2, w - 5 * i)
            m = part((key, size), size, size, None, colour)
            out.append((s.frame([(m, 12 - size // 2, 12 - size // 2)]), 1))
        return out

    anims = {}
    for a, colour in ((0, 0xFFFFFF), (1, 0xFF3030), (2, 0x808080), (3, 0xFFFFFF), (8, 0xFFFF00),
                      (25, 0x40FF40), (32, 0xFFA000)):
        anims[a] = box_frames(("cell", colour), 24, 24, colour)
    for a, colour in ((4, 0xFFFFFF), (5, 0x40FF40), (6, 0xFF3030), (18, 0xC0C0C0)):
        anims[a] = box_frames(("building", colour), 48, 48, colour)
    for a, (dx, dy) in zip((10, 11, 12, 13), ((0, 0), (-4, 0), (0, -4), (-4, -4))):
        yellow = s.frame([(part("corner_y", 4, 4, 0xFFFF00), dx, dy)])
        white = s.frame([(part("corner_w", 4, 4, 0xFFFFFF), dx, dy)])
        anims[a] = [(yellow, 1), (yellow, 1), (white, 1), (white, 1)] * 2
    for a, colour in ((7, 0xFF3030), (14, 0x40FF40), (16, 0x40FF40), (19, 0xFFFF00), (30, 0xFF8000),
                      (31, 0x40C0FF)):
        anims[a] = square_frames(("marker", colour), 20, colour, 4)
    empty = s.frame()
    for a, colour in ((20, 0xFF3030), (21, 0xFFFF00), (29, 0x40FF40)):   # objective: failed, active, done
        big = s.frame([(part(("objective", colour), 9, 9, colour, 0xFFFFFF), -4, -4)])
        anims[a] = [(big, 1), (empty, 1)] * 2 + [(big, 1)]
    anims[22] = [(s.frame([(part("arrow", 8, 6, 0xFFFFFF), 0, 0)]), 1), (s.frame(), 1)] * 2
    for a in (23, 24):
        mark = part(("talk", a), 4, 8, 0xFFFF00 if a == 23 else 0xFFFFFF, 0x000000)
        anims[a] = [(s.frame([(mark, -2, -10)]), 1), (s.frame([(mark, -2, -12)]), 1)]
    anims[27] = [(s.frame([(part("view8", 8, 8, None, 0xFFFFFF), 0, 0)]), 1)]
    anims[28] = [(s.frame([(part("view4", 4, 4, None, 0xFFFFFF), 0, 0)]), 1)]
    for a in range(33):
        s.anim(anims.get(a, [(empty, 1)]))
    return s.entry()


def checker_bitmap(w, h):
    b = Bitmap(w, h)
    b.checker(rgb(0x000000))
    return b


def skin_sheet(side):
    """backgroundSprite: HUD and panel pieces, frames 0..35 (anchors as GameWorld draws them)."""
    light, dark = (0x80B0FF, 0x203060) if side == 0 else (0xFF9080, 0x602020)
    s = Sheet()

    def part(key, w, h, fill, border=None):
        return s.module(key, lambda: plain(w, h, fill, border))

    line = part("line", 176, 2, light)
    panel_line = part("pline", 164, 2, light)
    frames = {
        0: [(part("slot", 36, 35, 0x303030, light), 0, 0)],                       # slot button
        1: [(part("bar", 176, 17, dark, light), -88, -17)],                      # bottom bar
        2: [(part("hud", 50, 50, dark, light), 0, -50)],                          # minimap housing
        3: [(part("led_off", 6, 6, 0x606060, light), 0, 0)],
        4: [(part("led_on", 6, 6, 0xFF2020, light), 0, 0)],
        13: [(part("selected", 36, 35, None, 0xFFFF00), 0, 0),
             (part("selected2", 34, 33, None, 0xFFFF00), 1, 1)],                 # selected slot
        14: [(line, -88, -2)], 15: [(line, -88, 0)], 17: [(line, -88, 0)], 18: [(line, -88, 0)],
        20: [(part("softkey", 44, 14, dark, light), 0, -14)],                     # left softkey plate
        21: [(part("title", 97, 21, None, light), -84, 1)],                       # panel title box
        22: [(panel_line, -82, -1)],
        23: [(part("panel", 166, 146, None, light), -84, -79)],                  # panel border
        24: [(panel_line, -82, 30)],
        26: [(part("hero", 166, 50, None, light), -84, 21)],
        27: [(part("softkey", 44, 14, dark, light), 0, -14)],
        28: [(part("message", 126, 33, None, light), 0, 0)],                     # message box border
        29: [(part("bar", 176, 17, dark, light), -88, -17)],
        30: [(line, -88, 0)],
        31: [(part("up", 7, 5, light), -3, -2)], 32: [(part("down", 7, 5, light), -3, -2)],
        33: [(part("left", 5, 9, light), 0, -4)], 34: [(part("right", 5, 9, light), -5, -4)],
        35: [(part("tab", 14, 12, dark, light), 0, 0)],
    }
    for f in range(5, 13):                                    # hero buttons of the top bar
        frames[f] = [(part(("herobutton", f), 16, 20, dark if f % 2 else 0x303030, light), 0, 0)]
    for f in range(36):
        s.frame(frames.get(f, []))
    return s.entry()


def ability_sheet():
    """abilityIcons: 256 frames (frame = itemData[a][14]), a 24x24 square with the number."""
    s = Sheet()
    for f in range(256):
        n = f % 32
        m = s.module(n, lambda n=n: plain(24, 24, HUES[n % 8], 0xFFFFFF, str(n)))
        s.frame([(m, 0, 0)])
    return s.entry()


def portrait_sheet(side):
    """heroPortraits: frames 0..4 = heroes of the side (module i), 5..9 = small top-bar portraits."""
    s = Sheet()
    colours = (0x3070E0, 0x30A0E0, 0x3040A0, 0x6060E0, 0x20C0C0) if side == 0 else \
              (0xE04040, 0xE08040, 0xA03030, 0xE04090, 0xC06020)
    for i in range(5):
        s.module(("big", i), lambda i=i: plain(24, 24, colours[i], 0xFFFFFF, "H" + str(i + 1 + 5 * side)))
    for i in range(5):
        s.module(("small", i), lambda i=i: plain(14, 16, colours[i], 0xFFFFFF, str((i + 1 + 5 * side) % 10)))
    for i in range(5):
        s.frame([(i, 6, 2)])
    for i in range(5):
        s.frame([(5 + i, 1, 2)])
    return s.entry()


def board_sheet(side):
    """boardSprite: frame 0, the level-end board drawn at (88, 68) under its texts."""
    s = Sheet()
    m = s.module("board", lambda: plain(168, 80, 0x102040 if side == 0 else 0x401010,
                                        0x80B0FF if side == 0 else 0xFF9080))
    s.frame([(m, -84, -9)])
    return s.entry()


def upgrade_sheet():
    """upgradeIcons: upgrade icons, frame = upgrade id 0..15 (8 a side)."""
    s = Sheet()
    for u in range(16):
        m = s.module(u, lambda u=u: plain(24, 24, 0x6040A0 if u < 8 else 0xA04060, 0xFFFFFF, "U" + str(u)))
        s.frame([(m, 0, 0)])
    return s.entry()


def make_dd5():
    packs.write_pack(os.path.join(OUT, "dd5"), [
        icon_sheet(), skin_sheet(0), skin_sheet(1), ability_sheet(), portrait_sheet(1), portrait_sheet(0),
        board_sheet(0), board_sheet(1), upgrade_sheet()])


# ---------------------------------------------------------------------------------------------
# /dd10: effects. 0 spare effects, 1 never loaded (blank), 2 hits/fire/level-up/poison,
# 3 projectiles, 4 highlights and pickups, 5 ability auras, 6/7 drifting objects,
# 8 shadows, 9 footer (credits and help frame lines, the dimming shade).
# Effects named by the definitions or the level scripts are data: every sheet has 64
# animations of 4 or 8 frames, so any id below 64 draws something.

def puff_frames(s, key, colour, size=8, dx=-4, dy=-4):
    """4 frames of a flickering square centred on the point."""
    a = s.module((key, 0), lambda: plain(size, size, colour, 0xFFFFFF))
    b = s.module((key, 1), lambda: plain(size - 2, size - 2, colour))
    return [s.frame([(a, dx, dy)]), s.frame([(b, dx + 1, dy + 1)])]


def effect_sheet(kind):
    s = Sheet()
    anims = {}
    frames = {}
    if kind == 2:
        spark = puff_frames(s, "spark", 0xFFFF40, 6, -3, -3)
        anims[0] = [(spark[i % 2], 1) for i in range(8)]                    # hit, frame = delay counter
        smoke = puff_frames(s, "smoke", 0x808080, 8, 20, 4)
        fire = puff_frames(s, "fire", 0xFF8020, 10, 19, 6)
        big = puff_frames(s, "bigfire", 0xFF3010, 16, 16, 8)
        anims[9] = [(smoke[i % 2], 2) for i in range(4)]                   # building damage, 3 levels
        anims[10] = [(fire[i % 2], 2) for i in range(4)]
        anims[11] = [(big[i % 2], 2) for i in range(4)]
        tool = puff_frames(s, "tool", 0xFFFFFF, 4, 34, 34)
        anims[12] = [(tool[0], 2), (tool[1], 2), (tool[0], 2), (s.frame(), 2)]  # under construction
        star = s.module("star", lambda: plain(5, 5, 0xFFFF00, 0xFFFFFF))
        anims[18] = [(s.frame([(star, 8, 10 - i), (star, 14, 14 - i)]), 1) for i in range(20)]  # level up
        for a, colour in ((19, 0x80FF80), (20, 0x40D040), (21, 0x10A010)):  # poison
            drop = s.module(("poison", a), lambda colour=colour: plain(4, 4, colour))
            anims[a] = [(s.frame([(drop, 10, -4)]), 2), (s.frame([(drop, 10, -6)]), 2)]
    elif kind == 3:
        dot = [s.module(("dot", c), lambda c=c: plain(4, 4, c)) for c in (0xE0E0E0, 0xFFC040, 0x60C0FF)]
        burst = s.module("burst", lambda: plain(8, 8, 0xFF8020, 0xFFFF00))
        splash = s.module("splash", lambda: plain(8, 8, 0x60C0FF, 0xFFFFFF))
        for f in range(130):
            if 16 <= f < 32:
                frames[f] = [(burst, 8, 8)]                                  # impact on a unit
            elif 32 <= f < 48:
                frames[f] = [(splash, -4, -4)]                              # impact on the ground
            else:
                frames[f] = [(dot[f // 48], -2, -2)]                        # projectile in flight
        for f in range(130):
            s.frame(frames[f])
        for a in range(64):      # animated projectiles: the in-flight dots
            anims[a] = [(a % 16, 1), (48 + a % 16, 1), (a % 16, 1), (48 + a % 16, 1)]
    elif kind == 4:
        ring = s.module("ring", lambda: plain(36, 35, None, 0xFFFF00))
        ring2 = s.module("ring2", lambda: plain(34, 33, None, 0xFFFF00))
        on, off = s.frame([(ring, 0, 0), (ring2, 1, 1)]), s.frame([(ring, 0, 0)])
        anims[4] = [(on, 1), (on, 1), (on, 1), (on, 1), (off, 1), (off, 1), (off, 1), (off, 1)]
    elif kind == 6 or kind == 7:
        colour = 0x202020 if kind == 6 else 0xFFFFFF
        bird = s.module("bird", lambda: plain(6, 3, colour))
        wing = s.module("wing", lambda: plain(4, 2, colour))
        for d in range(8):
            anims[d] = [(s.frame([(bird, -3, -1)]), 3), (s.frame([(wing, -2, -2)]), 3)]
    for a in range(64):
        if a not in anims:
            colour = HUES[a % 8]
            if kind == 4:        # pickups and item effects, drawn at a cell's top-left corner
                p = puff_frames(s, ("item", a % 8), colour, 12, 6, 6)
                anims[a] = [(p[i // 4 % 2], 1) for i in range(8)]
            elif kind == 5:      # auras around a unit
                ring = s.module(("aura", a % 8), lambda colour=colour: plain(22, 22, None, colour))
                anims[a] = [(s.frame([(ring, 1, 1)]), 2), (s.frame(), 2)] * 2
            else:
                p = puff_frames(s, ("puff", a % 8), colour, 8, 8, 8)
                anims[a] = [(p[i % 2], 2) for i in range(4)]
    for a in range(64):
        s.anim(anims[a])
    return s.entry()


def shadow_sheet():
    """effectSprites[8]: frame 0 a unit's shadow (cell top-left), frame 1 a drifting object's."""
    s = Sheet()
    unit = s.module("unit", lambda: plain(16, 4, 0x000000, alpha=0x80))
    drift = s.module("drift", lambda: plain(4, 2, 0x000000, alpha=0x80))
    s.frame([(unit, 4, 19)])
    s.frame([(drift, -2, 10)])
    return s.entry()


def footer_sheet():
    """footerSprite: 0 the dimming shade over the whole screen (drawn at 88, 102),
    1..4 the lines under and over the credits and help texts."""
    s = Sheet()
    checker = s.module("checker", lambda: checker_bitmap(176, 205))
    line = s.module("line", lambda: plain(176, 2, 0xC0A040))
    s.frame([(checker, -88, -102)])
    s.frame([(line, -88, 0)])
    s.frame([(line, -88, -2)])
    s.frame([(line, -88, -2)])
    s.frame([(line, -88, 0)])
    return s.entry()


def make_dd10():
    packs.write_pack(os.path.join(OUT, "dd10"), [
        effect_sheet(0), blank_sheet(), effect_sheet(2), effect_sheet(3), effect_sheet(4), effect_sheet(5),
        effect_sheet(6), effect_sheet(7), shadow_sheet(), footer_sheet()])


# ---------------------------------------------------------------------------------------------
# /dd11: menu art. 0 splash (frame 0 at 0, 102), 1 credits curtains (frames 0, 1), 2..4 menu
# parts for GameCanvas (frames 0..7), 5 loading progress (anim 0, 20 frames, at 88, 102),
# 6 title background and 8 title (frame 0 at 88, 102), 7 softkey labels.

def screen_sheet(colour, border, dx, dy, title=None):
    s = Sheet()
    m = s.module("screen", lambda: plain(176, 205, colour, border))
    parts = [(m, dx, dy)]
    if title:
        t = Bitmap(text_width(title, 4), 28)
        t.text(0, 0, title, rgb(0xFFD040), 4)
        parts = [(s.module("title", lambda: t), -t.w // 2, -70)]
    s.frame(parts)
    return s.entry()


def curtain_sheet():
    s = Sheet()
    m = s.module("curtain", lambda: plain(88, 205, 0x602020, 0xC0A040))
    s.frame([(m, -88, -102)])
    s.frame([(m, 0, -102)])
    return s.entry()


def menu_parts_sheet(colour):
    """Menu parts GameCanvas may draw: 0 item plate, 1 selected plate, 2 left arrow, 3 right arrow,
    4 up arrow, 5 down arrow, 6 check box, 7 checked box (all centred on the point)."""
    s = Sheet()
    plate = s.module("plate", lambda: plain(140, 16, 0x202030, colour))
    selected = s.module("selected", lambda: plain(140, 16, 0x404060, 0xFFFF00))
    arrow = s.module("arrow", lambda: plain(5, 9, colour))
    arrow2 = s.module("arrow2", lambda: plain(9, 5, colour))
    box = s.module("box", lambda: plain(9, 9, None, colour))
    tick = s.module("tick", lambda: plain(5, 5, 0xFFFF00))
    for parts in ([(plate, -70, -8)], [(selected, -70, -8)], [(arrow, -3, -4)], [(arrow, -2, -4)],
                  [(arrow2, -4, -3)], [(arrow2, -4, -2)], [(box, -4, -4)], [(box, -4, -4), (tick, -2, -2)]):
        s.frame(parts)
    return s.entry()


def progress_sheet():
    """coinSprite: anim 0, frame i (loading step i + 1) = a bar with i + 1 of 20 blocks."""
    s = Sheet()
    frame = s.module("frame", lambda: plain(144, 10, None, 0xC0A040))
    block = s.module("block", lambda: plain(6, 6, 0xFFD040))
    for i in range(20):
        s.frame([(frame, -72, -5)] + [(block, -70 + 7 * j, -3) for j in range(i + 1)])
    s.anim([(i, 1) for i in range(20)])
    return s.entry()


def softkey_sheet():
    """buttonSprites[7]: softkey labels. Left ones drawn at (0, 205), right ones at (176, 205),
    7 at (88, 205), between the gold and the population numbers; 9 and 10 the panel's right-edge arrow (open / locked) at (179, y)."""
    s = Sheet()
    labels = {0: ("OK", "left"), 1: ("Back", "right"), 2: ("Yes", "left"), 3: ("OK", "left"),
              4: ("No", "right"), 5: ("Back", "left"), 6: ("Back", "right"), 7: ("Menu", "between"),
              8: ("Select", "left")}
    for f in range(11):
        if f in labels:
            text, where = labels[f]
            b = Bitmap(text_width(text), 8)
            b.text(0, 0, text, rgb(0xFFFFFF))
            m = s.module(("label", text), lambda b=b: b)
            x = {"left": 3, "right": -3 - b.w, "between": 18}[where]
            s.frame([(m, x, -11)])
        elif f == 9:
            s.frame([(s.module("open", lambda: plain(6, 10, 0xFFFFFF)), -9, -5)])
        elif f == 10:
            s.frame([(s.module("locked", lambda: plain(6, 10, 0x808080)), -9, -5)])
        else:
            s.frame()
    return s.entry()


def make_dd11():
    packs.write_pack(os.path.join(OUT, "dd11"), [
        screen_sheet(0x102030, 0xC0A040, 0, -102), curtain_sheet(), menu_parts_sheet(0x80B0FF),
        menu_parts_sheet(0xFF9080), menu_parts_sheet(0xC0A040), progress_sheet(),
        screen_sheet(0x102030, 0x405060, -88, -102), softkey_sheet(),
        screen_sheet(0, 0, 0, 0, title="RTS")])


# ---------------------------------------------------------------------------------------------
# /dd12: the intro. Frame 0 = closed gate, frame 1 = open gate (94x40 from (0, -10) of 40, 92);
# anims 0 and 2 = the two gate wings moving apart; 1 = one static frame; 3, 4 = 4-frame flashes
# (at 135, 75 and 40, 75); 5 = 8 frames of sparks (at 40, 92).

def intro_sheet():
    s = Sheet()
    closed = s.module("closed", lambda: plain(94, 40, 0x404050, 0xC0A040, "RTS"))
    opened = s.module("open", lambda: plain(94, 40, 0x102030, 0xC0A040, "RTS", 0xFFD040))
    s.frame([(closed, 0, -10)])
    s.frame([(opened, 0, -10)])
    wing = s.module("wing", lambda: plain(6, 34, 0xC0A040))
    left, right = s.frame([(wing, -6, 7)]), s.frame([(wing, 0, 7)])
    flash = s.module("flash", lambda: plain(12, 12, 0xFFFFFF))
    flash2 = s.module("flash2", lambda: plain(8, 8, 0xFFFF80))
    spark = s.module("spark", lambda: plain(3, 3, 0xFFD040))
    f1, f2 = s.frame([(flash, -6, 0)]), s.frame([(flash2, -4, 2)])
    sparks = [s.frame([(spark, 47 - 3 * i, 10 - 2 * i), (spark, 47 + 3 * i, 10 + 2 * i)]) for i in range(8)]
    s.anim([(left, 2), (left, 2)])
    s.anim([(f2, 1)])
    s.anim([(right, 2), (right, 2)])
    s.anim([(f1, 1), (f2, 1), (f1, 1), (f2, 1)])
    s.anim([(f1, 1), (f2, 1), (f1, 1), (f2, 1)])
    s.anim([(f, 1) for f in sparks])
    return s.entry()


# ---------------------------------------------------------------------------------------------
# /dd6: decor sheets 0..19 (areaSheets, sheet = areas[i][3], anim = areas[i][4], drawn at
# the decor's top-left cell). Anim a (0..31) is a box of (a % 4 + 1) x (a / 4 % 4 + 1) cells
# in the sheet's colour; anims 16..31 flicker. Entry 10 is also over-decoration sheet 8.
# /dd7: over-decoration sheets 0..20 (overDecorSheets; 8 is read from /dd6 10): 32 anims of 4 frames,
# a small mark at the pixel point. 9 = corpse stamps (frames 0, 1), 10 = message marker (anim 0).

def decor_sheet(sheet):
    s = Sheet()
    colour = [0x507030, 0x808080, 0x705030, 0x306050, 0x606040][sheet % 5] if sheet != 6 else 0xA0E0FF
    cell = s.module("cell", lambda: plain(24, 24, colour, 0x000000))
    mark = s.module("mark", lambda: plain(6, 6, 0xFFFFFF))
    for a in range(32):
        w, h = a % 4 + 1, a // 4 % 4 + 1
        still = s.frame([(cell, 24 * i, 24 * j) for i in range(w) for j in range(h)])
        if a < 16:
            s.anim([(still, 4)])
        else:
            s.anim([(still, 4), (s.frame([(cell, 24 * i, 24 * j) for i in range(w) for j in range(h)]
                                         + [(mark, 9, 9)]), 4)])
    return s.entry()


def overdecor_sheet(sheet):
    s = Sheet()
    if sheet == 9:
        for colour in (0x602010, 0x503020):
            s.frame([(s.module(colour, lambda colour=colour: plain(12, 6, colour)), 6, 14)])
        s.anim([(0, 1)])
        return s.entry()
    if sheet == 10:
        arrow = s.module("arrow", lambda: plain(6, 8, 0xFFFF00, 0x000000))
        for dy in (-14, -12, -10, -12):
            s.frame([(arrow, 9, dy)])
        s.anim([(i, 1) for i in range(4)])
        return s.entry()
    for a in range(32):
        colour = HUES[(a + sheet) % 8]
        m = s.module(a % 8, lambda colour=colour: plain(8, 8, colour, 0x000000))
        m2 = s.module((a % 8, "small"), lambda colour=colour: plain(6, 6, colour))
        s.anim([(s.frame([(m, -4, -4)]), 2), (s.frame([(m2, -3, -3)]), 2)] * 2)
    return s.entry()


def make_world_art():
    packs.write_pack(os.path.join(OUT, "dd1"), [unit_sheet(i) for i in range(7)])
    packs.write_pack(os.path.join(OUT, "dd2"), [unit_sheet(i) for i in range(7, 19)])
    packs.write_pack(os.path.join(OUT, "dd3"), [building_sheet(i) for i in range(4)])
    packs.write_pack(os.path.join(OUT, "dd4"), [building_sheet(i) for i in range(17, 21)])
    packs.write_pack(os.path.join(OUT, "dd6"), [decor_sheet(i) for i in range(20)])
    packs.write_pack(os.path.join(OUT, "dd7"), [overdecor_sheet(i) for i in range(21)])
    packs.write_pack(os.path.join(OUT, "dd12"), [intro_sheet()])


# ---------------------------------------------------------------------------------------------
# Sounds: silence. /dd8 music 0..3 (entries 0..4: menu, start-up, in-game side 0, in-game
# side 1, victory); /dd9 sounds 14, 15, 21, 22, 23, 24; /dd9a and /dd9b sounds 5, 6, 9, 13, 16.

def make_sounds():
    packs.write_pack(os.path.join(OUT, "dd8"), [packs.wav_silence(0.5) for _ in range(5)])
    packs.write_pack(os.path.join(OUT, "dd9"), [packs.wav_silence() for _ in range(6)])
    packs.write_pack(os.path.join(OUT, "dd9a"), [packs.wav_silence() for _ in range(5)])
    packs.write_pack(os.path.join(OUT, "dd9b"), [packs.wav_silence() for _ in range(5)])


if __name__ == "__main__":
    make_g0()
    make_dd5()
    make_dd10()
    make_dd11()
    make_world_art()
    make_sounds()
