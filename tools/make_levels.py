#!/usr/bin/env python3
"""Builds the game's definitions, tilesets and levels:

  src/main/resources/g1      entries 0,2,4,6 tile sprites (frame t = tile id t, 24x24),
                             entries 1,3,5,7 tile-type tables (256 bytes: 0 passable,
                             1 water, 2 rock/trees), entry 8 the definitions
  src/main/resources/l1..l20 entry 0 u16 width, u16 height (big-endian), entry 1 the tile
                             bytes row by row (x fastest), entry 2 the level records
  tools/texts/set4.txt, set1-levels.txt, level1.txt .. level20.txt  (the level texts)

Run: python3 tools/make_levels.py   (writes everything, then reads it back with check()).

Record container (GameWorld.importLevel / loadDefinitions): a record is one byte N, then N
little-endian signed shorts; short 0 is the record type. No header, no count. The table a
record type feeds is as wide as its longest record, so each type is written at one width.

Definitions (/g1 entry 8): shorts 0..2 are skipped (type, 0, 0); field k of a row is short k+3.
  type 2  unitTypes  (73 rows, ids 0..72, N=35)   type 14 itemData   (19 abilities, N=19)
  type 16 unitStats  (10 hero slots, N=20)        type 17 upgradeData   (16 upgrades, N=13)

Level records (/lN entry 2), as the merged GameWorld.importLevel maps them:
  3 troop (N=24)      4 decor (N=11)        5 building (N=10)     8 header (N=32)
  9 action (N=11, the table runEvent reads; [1],[2] pixels, runEvent divides by 24)
  11 pickup (N=9, the 20-row coins table)  12 trigger condition (N=15, the table checkTrigger reads)
  13 objective (N=8, the objectives list)   15 spawner (N=7)
Positions in records are pixels (cell * 24); the importer divides them by 24.
Troops come before the header: header params 17..26 only act on heroes already placed.
"""
import os
import struct
import sys
from collections import deque

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import packs  # noqa: E402

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src", "main", "resources")
TEXTS = os.path.join(ROOT, "tools", "texts")

# Which record type feeds which runtime table (GameWorld.importLevel as merged):
ACTION_RECORD = 9        # -> events (runEvent); type 7 feeds events2, which runEvent does not read
TRIGGER_RECORD = 12      # -> triggerConditions (checkTrigger); no runtime columns added, so N >= 15
OBJECTIVE_RECORD = 13    # -> objectiveRows (objectives screen); 2 runtime columns added
PICKUP_RECORD = 11       # -> coins [20][9]

TILE = 24


def rec(values):
    """One record: N, then N little-endian signed shorts."""
    for v in values:
        assert -32768 <= v <= 32767, values
    return bytes([len(values)]) + b"".join(struct.pack("<h", v) for v in values)


# =============================================================================================
# Definitions
# =============================================================================================
#
# unitTypes[t][k] (k = field, short k+3 of the record):
#  1 max HP (divisor: never 0)        2 troops: ticks to walk one cell; towers: shot cooldown (ticks)
#  4 drawing height (pixels)
#  6 attack cooldown (ticks)          7..11 damage against target class 0..4
#  12 damage against buildings/decor  13 poison added per hit         14 1 = can be poisoned
#  15 troops: population used; buildings: population room they give
#  16 gold cost (bounty = /10, XP base)  17 gold every 80 ticks for an owned building
#  18 minimum attack range            19 attack range (towers: shooting range)
#  20 sprite sheet (troops: /dd1 entry s for s<7, /dd2 entry s-7; buildings: /dd3 entry s for
#     s<4, /dd4 entry s-17 for s>=17)  21 kind in the sheet (troops: anims 25k..25k+24;
#     buildings: anims 3k..3k+2)
#  22 troops: training time (ticks, divisor); buildings: building type that must stand first (-1 none)
#  23 aggression / reveal radius      24 splash damage
#  25..27 upgrades (upgradeData rows) a building offers, -1 none
#  28 armour %   29 bonus damage   30 life steal %   31 damage reflected %
#
# Target classes (GameWorld.category): 1,11,31,41 -> 0; 2,3,12,32,33,42 -> 1; 4,34 -> 2;
# 5,6,35,36 -> 3; 7,37,63 -> 4; every other type -> 0.

NAMES = {}   # type id -> name (for set 5, written by the text helper; listed in the report)


def unit(name, hp, cooldown, dmg, bld, pop, cost, rng, aggro, train, sheet, kind, height=20,
         armour=0, bonus=0, steal=0, reflect=0, splash=0, minrange=0, poison=0, step=6):
    f = [0] * 32
    f[1], f[2], f[4], f[6] = hp, step, height, cooldown
    f[7:12] = dmg if isinstance(dmg, (list, tuple)) else [dmg] * 5
    f[12], f[13], f[14], f[15], f[16] = bld, poison, 1, pop, cost
    f[18], f[19], f[20], f[21], f[22], f[23], f[24] = minrange, rng, sheet, kind, train, aggro, splash
    f[25] = f[26] = f[27] = -1
    f[28], f[29], f[30], f[31] = armour, bonus, steal, reflect
    return name, f


def building(name, hp, cost, sheet, kind, pop=0, income=0, requires=-1, upgrades=(-1, -1, -1),
             shot=0, rng=0, dmg=0, height=40, armour=0):
    f = [0] * 32
    f[1], f[2], f[4] = hp, shot, height
    f[7:12] = [dmg] * 5
    f[12] = dmg
    f[15], f[16], f[17] = pop, cost, income
    f[19], f[20], f[21], f[22] = rng, sheet, kind, requires
    f[25], f[26], f[27] = upgrades
    f[28] = armour
    return name, f


def filler(tid):
    return unit("Unused %d" % tid, 50, 12, 5, 2, 1, 10, 1, 3, 60, 6, 0)


# Unit sheets (/dd1): 0 side-0 foot (1, 4, 7)        1 side-1 foot (31, 34, 37)
#                     2 side-0 ranged (2, 3, 5, 6)    3 side-1 ranged (32, 33, 35, 36)
#                     4 side-0 heroes (11..15)        5 side-1 heroes (41..45)
#                     6 wild creatures (8, 9, 10, 62, 63) and the unused ids
# Sheets 0 and 1 are built only for the kinds marked at load (placed units and the troops of
# the enabled build categories), so no upgrade turns a unit into a kind of those sheets; the
# upgraded troops (3, 6, 33, 36) live on sheets 2 and 3, which are built whole.
# Building sheets (/dd3): 0 the capture flag (type 0, kind 0), 1 side-0 buildings (16..26),
# 2 side-1 buildings (46..55). Sheet 3 is loaded for side 0 when category 3, 6 or 7 is
# enabled (GameWorld.importLevel), but holds no building.


def side_types(s):
    """Unit and building types of side s (0 or 1); side 1 = side 0 + 30."""
    o = 30 * s
    foot, ranged, heroes, bsheet = (0, 2, 4, 1) if s == 0 else (1, 3, 5, 2)
    t = {
        1 + o: unit("Swordsman", 80, 12, (10, 12, 8, 14, 10), 6, 1, 50, 1, 4, 80, foot, 0, armour=10),
        2 + o: unit("Archer", 55, 18, (9, 8, 10, 12, 9), 3, 1, 60, 4, 5, 90, ranged, 0),
        3 + o: unit("Crossbowman", 65, 18, (12, 10, 13, 14, 12), 4, 1, 75, 4, 5, 100, ranged, 1),
        4 + o: unit("Knight", 130, 14, (14, 16, 12, 18, 14), 8, 2, 110, 1, 5, 140, foot, 1, armour=20),
        5 + o: unit("Catapult", 90, 40, (8, 8, 8, 6, 8), 25, 2, 140, 5, 6, 160, ranged, 2, splash=4),
        6 + o: unit("Heavy catapult", 110, 40, (10, 10, 10, 8, 10), 35, 2, 170, 5, 6, 180, ranged, 3,
                    splash=6),
        7 + o: unit("Monk", 70, 16, 11, 4, 1, 90, 1, 4, 110, foot, 2, steal=20),
    }
    h = 11 if s == 0 else 41
    hero_names = ("Commander", "Ranger", "Paladin", "Warrior", "Sage") if s == 0 else \
                 ("Warlord", "Hunter", "Shaman", "Berserker", "Seer")
    t[h + 0] = unit(hero_names[0], 180, 10, (16, 16, 14, 18, 16), 10, 0, 300, 1, 5, 100, heroes, 0,
                    height=24, armour=15)
    t[h + 1] = unit(hero_names[1], 130, 14, (14, 12, 14, 16, 14), 6, 0, 300, 4, 6, 100, heroes, 1, height=24)
    t[h + 2] = unit(hero_names[2], 200, 12, (14, 14, 14, 16, 14), 8, 0, 300, 1, 5, 100, heroes, 2,
                    height=24, armour=25)
    t[h + 3] = unit(hero_names[3], 170, 10, (18, 18, 16, 20, 18), 10, 0, 300, 1, 5, 100, heroes, 3, height=24)
    t[h + 4] = unit(hero_names[4], 140, 14, (12, 12, 12, 14, 12), 6, 0, 300, 1, 5, 100, heroes, 4,
                    height=24, steal=10)
    b = 16 + o
    up = (lambda a, c: (a + 8 * s, c + 8 * s))
    # upgrade rows: side 0 = 0..7, side 1 = 8..15 (see UPGRADES)
    t[b + 0] = building("Headquarters", 400, 400, bsheet, 0, pop=10, income=8,
                        upgrades=((0, 7, -1) if s == 0 else (8, 15, -1)))
    t[b + 1] = building("Farm", 150, 100, bsheet, 1, pop=8, income=4)
    t[b + 2] = building("Barracks", 250, 150, bsheet, 2, upgrades=(up(1, 2) + (-1,)))
    t[b + 3] = building("Archery range", 200, 170, bsheet, 3, requires=b + 2, upgrades=(up(5, 4) + (-1,)))
    t[b + 4] = building("Blacksmith", 200, 180, bsheet, 4, income=2, requires=b + 2)
    t[b + 5] = building("Tower", 200, 160, bsheet, 5, shot=20, rng=5, dmg=12)
    t[b + 6] = building("Fortified tower", 300, 200, bsheet, 6, shot=16, rng=6, dmg=16, armour=20)
    t[b + 7] = building("Stables", 220, 200, bsheet, 7, requires=b + 2)
    t[b + 8] = building("Workshop", 220, 220, bsheet, 8, requires=b + 4, upgrades=((3 + 8 * s,) + (-1, -1)))
    t[b + 9] = building("Temple", 200, 200, bsheet, 9, requires=b + 1)
    if s == 0:
        t[26] = building("Manor", 200, 150, bsheet, 10, pop=12, income=7)
    return t


def unit_types():
    t = {0: building("Flag", 100, 0, 0, 0, income=2, height=30)}
    t.update(side_types(0))
    t.update(side_types(1))
    t[8] = unit("Wolf", 70, 12, 10, 4, 1, 40, 1, 4, 60, 6, 0)
    t[9] = unit("Bandit", 90, 12, 12, 6, 1, 60, 1, 4, 60, 6, 1, armour=10)
    t[10] = unit("Troll", 200, 20, 20, 10, 2, 150, 1, 4, 60, 6, 2, armour=15, height=28)
    t[62] = unit("Goblin shaman", 60, 20, 10, 4, 1, 60, 4, 5, 60, 6, 3)
    t[63] = unit("Spirit", 80, 16, 12, 4, 1, 70, 1, 4, 60, 6, 4)
    t[70] = building("Powder store", 100, 0, 0, 1)
    rows = []
    for tid in range(73):
        name, f = t[tid] if tid in t else filler(tid)
        NAMES[tid] = name
        rows.append(f)
    return rows


# itemData[a][k] (abilities):
#  0 text: name = set 2 id 73+v, description = set 2 id 56+v     1 kind: 0 self, 1 self and
#  the hero's troops, 2 own unit under the cursor, 3 enemy unit, 4 cell, 5 enemy building
#  2 1 = also stun the caster on the first tick    3 duration (ticks; shown /10)
#  4 radius (0 = the target only)    5 mode: 0 modifies unitTypes field [9], 1 changes HP by [7]
#  every 10 ticks, 2 a state that lasts the duration    7 amount    8 1 = amount is a percentage
#  9 unitTypes field modified (mode 0)    10 -1 = no effect drawn    11 effect animation
#  12 power needed (the hero's power bar refills 1 every 10 ticks)   13 -1 = aims at the caster
#  14 icon frame in /dd5 entry 3      15 aura animation in /dd10 entry 5, -1 none
# Ids 0 and 1 are heals (the computer's heroes use them when badly hurt); 11, 12, 13, 17, 18
# are handled by name in the code (11 turns the target to ice, 12 drains half its HP,
# 13 also casts 17 on the target, 18 stuns), 3 and 16 hit an area.
ABILITIES = [
    # name, kind, stun, duration, radius, mode, amount, percent, field, power
    ("Heal", 0, 0, 60, 0, 1, 10, 0, 0, 20),
    ("Mass heal", 1, 0, 60, 0, 1, 6, 0, 0, 30),
    ("Shield", 0, 0, 150, 0, 0, 40, 0, 28, 30),
    ("Fireball", 5, 0, 20, 2, 1, -20, 0, 0, 40),
    ("Battle cry", 1, 0, 150, 0, 0, 5, 0, 29, 30),
    ("Strike", 3, 0, 30, 0, 1, -12, 0, 0, 20),
    ("Eagle eye", 0, 0, 150, 0, 0, 2, 0, 19, 30),
    ("Vampiric blade", 0, 0, 150, 0, 0, 30, 0, 30, 30),
    ("Thorns", 1, 0, 150, 0, 0, 25, 0, 31, 30),
    ("Heal ally", 2, 0, 60, 0, 1, 12, 0, 0, 20),
    ("Inspire", 1, 0, 150, 0, 0, 20, 0, 28, 30),
    ("Petrify", 3, 0, 100, 0, 2, 1, 0, 0, 50),
    ("Drain life", 3, 0, 20, 0, 2, 1, 0, 0, 40),
    ("Curse", 3, 0, 100, 0, 2, 1, 0, 0, 40),
    ("Invulnerability", 0, 0, 80, 0, 2, 1, 0, 0, 50),
    ("Earthquake", 4, 0, 40, 2, 1, -10, 0, 0, 40),
    ("Storm", 4, 0, 40, 2, 1, -8, 0, 0, 40),
    ("Weakness", 0, 0, 100, 0, 0, -5, 0, 29, 0),
    ("Stun", 0, 0, 40, 0, 2, 1, 0, 0, 0),
]


def ability_rows():
    rows = []
    for a, (name, kind, stun, dur, radius, mode, amount, pct, field, power) in enumerate(ABILITIES):
        f = [0] * 16
        f[0] = min(a, 16)
        f[1], f[2], f[3], f[4], f[5] = kind, stun, dur, radius, mode
        f[7], f[8], f[9] = amount, pct, field
        # effect drawn on the targets (puff 24 + a in /dd10 entry 4), aura a while a state lasts;
        # none for cell abilities, whose target slot holds a column, not a unit
        f[10], f[11], f[12], f[13], f[14], f[15] = (-1 if kind == 4 else 0), 24 + a, power, \
            (-1 if kind <= 1 else 0), a, a
        rows.append(f)
    return rows


# unitStats[h][k] (hero slot h = 0..9; 0..4 side 0, 5..9 side 1):
#  1..5 damage gained per level against classes 0..4   6 damage against buildings per level
#  7 HP per level    8,10,12,14 abilities (itemData rows, -1 none)   9,11,13,15 level needed
#  16 capture power per level (a hero next to a flag pushes it by 30 + level * this each tick)
HERO_ABILITIES = [((4, 1), (0, 3)), ((5, 1), (6, 3)), ((0, 1), (2, 3)), ((7, 1), (8, 4)), ((9, 1), (15, 4))]


def hero_rows():
    rows = []
    for h in range(10):
        f = [0] * 17
        f[1:6] = [3, 3, 3, 3, 3]
        f[6], f[7], f[16] = 2, 20, 5
        abil = list(HERO_ABILITIES[h % 5]) + [(-1, 99), (-1, 99)]
        for i, (a, lvl) in enumerate(abil):
            f[8 + 2 * i], f[9 + 2 * i] = a, lvl
        rows.append(f)
    return rows


# upgradeData[u][k] (upgrades; side 0 = 0..7, side 1 = 8..15, texts set 2 ids 128+2u / 129+2u):
#  2 the type it turns [4] into (upgrades 0, 7, 15 turn buildings, 3, 5, 11, 13 turn troops)
#  7, 8 building types that must stand (must be build-menu types 17..26 / 47..55)   9 cost
# Effects by id in the code: 1/9 halve damage to infantry and knights, 2/10 infantry and knights
# hit 1.5 times harder, 4/12 halve damage to archers, 8 doubles the bounty (side 1);
# 6 and 14 have no effect in the code and no building offers them.
UPGRADES = [
    ("Manors", 26, 17, 17, 18, 150),
    ("Chain mail", -1, -1, 18, 17, 120),
    ("Sharp swords", -1, -1, 18, 19, 150),
    ("Heavy catapults", 6, 5, 24, 20, 200),
    ("Leather armour", -1, -1, 19, 18, 100),
    ("Crossbows", 3, 2, 19, 20, 180),
    ("Banners", -1, -1, 17, 18, 100),
    ("Stone towers", 22, 21, 21, 18, 150),
    ("Plunder", -1, -1, 48, 47, 120),
    ("Hide armour", -1, -1, 48, 47, 120),
    ("War axes", -1, -1, 48, 49, 150),
    ("Heavy catapults", 36, 35, 54, 50, 200),
    ("Bone armour", -1, -1, 49, 48, 100),
    ("Crossbows", 33, 32, 49, 50, 180),
    ("Totems", -1, -1, 47, 48, 100),
    ("Stone towers", 52, 51, 51, 48, 150),
]


def upgrade_rows():
    rows = []
    for name, new, old, r1, r2, cost in UPGRADES:
        f = [0] * 10
        f[2], f[4], f[7], f[8], f[9] = new, old, r1, r2, cost
        rows.append(f)
    return rows


def definitions():
    out = b""
    for f in unit_types():
        out += rec([2, 0, 0] + f)
    for f in ability_rows():
        out += rec([14, 0, 0] + f)
    for f in hero_rows():
        out += rec([16, 0, 0] + f)
    for f in upgrade_rows():
        out += rec([17, 0, 0] + f)
    return out


# =============================================================================================
# Tilesets
# =============================================================================================
# Tile ids (the same in every tileset): 0 ground, 1 ground (second shade), 2 road,
# 3 water (type 1), 4 rock (type 2), 5 trees (type 2), 6 bridge, 7 dark ground.
GROUND, GROUND2, ROAD, WATER, ROCK, TREES, BRIDGE, DARK = range(8)
TILE_TYPES = [0, 0, 0, 1, 2, 2, 0, 0]
TILESETS = [   # /g1 entry 2*i: colours of tiles 0..7
    (0x6AA84F, 0x78B45C, 0xB89B6A, 0x3D7FD1, 0x707070, 0x2F5E2A, 0x8B5A2B, 0x5A9444),   # 0 meadow
    (0x4F7F3B, 0x5A8A44, 0x9C8560, 0x2F6AA8, 0x5E5E5E, 0x1E4020, 0x7A4E26, 0x44703A),   # 2 forest
    (0xD8C27A, 0xE0CC88, 0xB8965A, 0x3F8FC8, 0x8C6E4A, 0x5E7A30, 0x8B5A2B, 0xC8B06A),   # 4 desert
    (0xE4ECF0, 0xD8E4EA, 0xB4AAA0, 0x6E9CC8, 0x6A7078, 0x3E5E50, 0x8B6A4B, 0xCCD8E0),   # 6 snow
]


def tile_sprite(colours):
    n = len(colours)

    def pixel(x, y):
        c = colours[x // TILE]
        if TILE_TYPES[x // TILE] and (x % TILE in (0, TILE - 1) or y in (0, TILE - 1)):
            c = ((c >> 1) & 0x7F7F7F)     # blocked tiles get a darker rim
        return 0xFF000000 | c

    image = packs.png(TILE * n, TILE, pixel)
    return packs.sprite([(TILE * i, 0, TILE, TILE) for i in range(n)], [[(i, 0, 0)] for i in range(n)], [], image)


def tile_types():
    t = bytearray(256)
    t[:len(TILE_TYPES)] = bytes(TILE_TYPES)
    return bytes(t)


# Tileset of each level (GameWorld.loadStep step 2): /g1 sprite entry
LEVEL_TILESET = {1: 0, 2: 0, 4: 0, 13: 0, 14: 0, 16: 0, 17: 0, 20: 0, 6: 0,
                 3: 4, 5: 4, 18: 4, 19: 4, 7: 2, 9: 2, 12: 2, 8: 6, 10: 6, 11: 6, 15: 6}


# =============================================================================================
# Levels
# =============================================================================================
class Level:
    def __init__(self, number, w, h):
        self.number, self.w, self.h = number, w, h
        self.tiles = [[GROUND] * h for _ in range(w)]    # [x][y]
        self.used = {}          # cell -> what stands there
        self.troops, self.buildings, self.decors, self.pickups = [], [], [], []
        self.triggers, self.actions, self.objectives, self.spawners = [], [], [], []
        self.header = None

    def passable(self, x, y):
        return 0 <= x < self.w and 0 <= y < self.h and TILE_TYPES[self.tiles[x][y]] == 0

    def take(self, cells, what):
        for c in cells:
            assert c not in self.used, (self.number, c, what, self.used[c])
            assert self.passable(*c), (self.number, c, what)
            self.used[c] = what

    def troop(self, x, y, tid, side, facing=4, hero=-1, group=-1):
        assert 2 <= x < self.w - 2 and 2 <= y < self.h - 2, (self.number, x, y)
        self.take([(x, y)], "troop %d" % tid)
        r = [0] * 24
        r[0], r[1], r[2], r[3], r[4], r[6], r[14], r[15] = 3, x * TILE, y * TILE, tid, side, facing, hero, group
        self.troops.append(r)

    def building(self, x, y, tid, side, leaves=0):
        self.take([(x, y), (x + 1, y), (x, y + 1), (x + 1, y + 1)], "building %d" % tid)
        r = [5, x * TILE, y * TILE, tid, side, 0, 0, leaves, 0, 0]
        self.buildings.append(r)

    def decor(self, x, y, w=1, h=1, sheet=6):
        self.take([(x + i, y + j) for i in range(w) for j in range(h)], "decor")
        anim = (w - 1) + 4 * (h - 1)      # /dd6 anim a = a box of (a%4+1) x (a/4%4+1) cells
        self.decors.append([4, x * TILE, y * TILE, sheet, anim, 1, w, h, 0, 0, 3])

    def pickup(self, x, y, gold, pid):
        self.take([(x, y)], "pickup")
        self.pickups.append([PICKUP_RECORD, x * TILE, y * TILE, 1, 0, 3, gold, 0, pid])

    def trigger(self, group, cond, x=0, y=0, a5=0, a6=0, a7=0, a8=0, action=-1, negate=0, once=1):
        """Condition row: consecutive rows with the same group are AND-ed; when all are true,
        action group `action` starts (once=1: only the first time; 0: each time it is true)."""
        self.triggers.append([TRIGGER_RECORD, x * TILE, y * TILE, cond, group, a5, a6, a7, a8, action,
                              negate, -1, once, 0, 0])

    def action(self, group, kind, x=0, y=0, a5=0, a6=0, a7=0, a8=0, delay=0):
        self.actions.append([ACTION_RECORD, x * TILE, y * TILE, kind, group, a5, a6, a7, a8, delay, -1])

    def objective(self, oid, text, state=0):
        self.objectives.append([OBJECTIVE_RECORD, 0, 0, oid, state, text, 0, -1])

    def spawner(self, x, y, delay, tid, group, most):
        self.spawners.append([15, x * TILE, y * TILE, delay, tid, group, most])

    def records(self):
        out = b"".join(rec(r) for r in self.troops)
        out += rec(self.header)
        for table in (self.buildings, self.decors, self.pickups, self.objectives, self.triggers,
                      self.actions, self.spawners):
            out += b"".join(rec(r) for r in table)
        return out

    def map_entries(self):
        return struct.pack(">HH", self.w, self.h), bytes(self.tiles[x][y] for y in range(self.h) for x in range(self.w))


# Build categories (header params 8..15, 0 = available): 0 farm, 1 barracks, 2 blacksmith,
# 3 workshop, 4 archery range, 5 tower, 6 stables, 7 temple. Opened step by step in a campaign.
CATEGORY_ORDER = [1, 0, 4, 5, 2, 6, 3, 7]


def make_level(L):
    camp = 0 if L <= 10 else 1          # player side
    k = L - 10 * camp                   # 1..10 within the campaign
    foe = 1 - camp
    o, fo = 30 * camp, 30 * foe         # type offsets of the player's and the enemy's side
    w = (20, 20, 22, 22, 24, 22, 24, 24, 22, 24)[k - 1]
    h = (18, 18, 18, 20, 20, 22, 20, 22, 22, 24)[k - 1]
    lv = Level(L, w, h)
    mirror = (k % 2 == 0)               # even levels: the player starts bottom-right

    def X(x, width=1):
        return w - x - width if mirror else x

    # --- ground, border, barrier ------------------------------------------------------------
    for x in range(w):
        for y in range(h):
            t = GROUND2 if (x * 7 + y * 3 + L) % 11 == 0 else GROUND
            if x < 2 or y < 2 or x >= w - 2 or y >= h - 2:
                t = TREES if (x + y) % 3 else ROCK
            lv.tiles[x][y] = t
    bx = w // 2
    barrier = WATER if k % 2 else ROCK
    gaps = (4 + k % 3, h - 5 - k % 2)
    for y in range(2, h - 2):
        if y in gaps:
            lv.tiles[X(bx)][y] = BRIDGE if barrier == WATER else ROAD
        else:
            lv.tiles[X(bx)][y] = barrier
    # a second wall on the enemy half, with one gap, in front of the enemy base
    wy = h // 2
    for x in range(bx + 2, w - 2):
        lv.tiles[X(x)][wy] = TREES if x != w - 5 else ROAD
    # a road from the player's base to the lower bridge
    for x in range(5, bx):
        lv.tiles[X(x)][h - 4] = ROAD

    # --- the player's side (bottom, left or right) -----------------------------------------
    hq = (X(3, 2), h - 6)
    lv.building(hq[0], hq[1], 16 + o, camp, leaves=2)
    plots = [(X(3, 2), h - 9), (X(6, 2), h - 9), (X(7, 2), h - 5)]
    for i, (px, py) in enumerate(plots):
        # the third is a tower plot (not in the building tutorial): its panel offers the tower
        lv.building(px, py, 0, camp, leaves=3 if i == 2 and k != 2 else 1)
    heroes_n = 1 if k <= 2 else 2 if k <= 6 else 3
    hero_cells = [(X(6), h - 6), (X(5), h - 7), (X(8), h - 7)]
    slot0 = 5 * camp
    for i in range(heroes_n):
        lv.troop(hero_cells[i][0], hero_cells[i][1], 11 + o + i, camp,
                 facing=0, hero=slot0 + i)
    troop_cells = [(X(5), h - 4), (X(6), h - 3), (X(4), h - 4), (X(7), h - 3), (X(3), h - 3)]
    for i in range(min(2 + k // 3, 5)):
        tid = (1 if i % 2 == 0 or k < 3 else 2) + o
        lv.troop(troop_cells[i][0], troop_cells[i][1], tid, camp, facing=0, group=slot0 + i % heroes_n)

    # --- neutral plots, treasure, rocks, creatures ------------------------------------------
    first = (X(8, 2), h - 11)            # the flag close to the start (the goal of levels 1 and 11)
    lv.building(first[0], first[1], 0, 3, leaves=1)
    lv.building(X(bx + 2, 2), h - 7, 0, 3, leaves=2 if k >= 3 else 1)   # from level 3 a headquarters plot
    lv.building(X(4, 2), 4, 0, 3, leaves=1)
    lv.pickup(X(3), 3, 100 + 20 * k, 0)
    lv.decor(X(bx - 1), h // 2, 1, 1)
    lv.decor(X(bx - 4, 2), 3, 2, 1)
    lv.decor(X(bx + 3), h - 4, 1, 1)
    wild = k in (4, 9)
    if wild:
        lv.troop(X(5), 3, 8, 2, group=30)
        lv.troop(X(4), 6, 9 if k == 9 else 8, 2, group=30)

    # --- the enemy (top, right or left) ----------------------------------------------------
    ehq = (X(w - 6, 2), 3)
    lv.building(ehq[0], ehq[1], 16 + fo, foe, leaves=2)
    enemy_buildings = [(ehq, 16 + fo)]
    if k >= 4:
        tw = (X(w - 9, 2), 5)
        lv.building(tw[0], tw[1], 21 + fo, foe, leaves=3)
        enemy_buildings.append((tw, 21 + fo))
    if k >= 7:
        eb = (X(w - 5, 2), 6)
        lv.building(eb[0], eb[1], 18 + fo, foe, leaves=1)
        enemy_buildings.append((eb, 18 + fo))
    foot, ranged, knight = 1 + fo, 2 + fo, 4 + fo
    enemy_cells = [(X(w - 7), 6), (X(w - 4), 5), (X(w - 8), 3), (X(w - 3), 3), (X(w - 6), 8),
                   (X(w - 8), 7), (X(w - 3), 8)]
    kinds = [foot, foot, ranged, foot, knight, ranged, foot]
    for i in range(min(2 + k // 2, 7)):
        tid = kinds[i]
        if tid == ranged and k < 3 or tid == knight and k < 6:
            tid = foot
        lv.troop(enemy_cells[i][0], enemy_cells[i][1], tid, foe, facing=4, group=20)
    if k == 10:     # the enemy's own hero guards the last base
        lv.troop(X(w - 7), 4, 11 + fo, foe, facing=4, hero=5 * foe)
    lv.spawner(ehq[0], ehq[1], max(150, 320 - 15 * k), foot, 21, min(2 + k // 3, 5))

    # --- header -------------------------------------------------------------------------
    cats = [1] * 8
    for c in CATEGORY_ORDER[:(2 if k <= 2 else min(8, k))]:
        cats[c] = 0
    hero_level = 1 + (k - 1) // 4
    levels = [hero_level] * 10
    if k == 10:
        levels[5 * foe] = 3
    caps = [min(9, 3 + (k - 1) // 2)] * 5
    cam = hero_cells[0]
    gold = (300, 400, 350, 400, 450, 450, 500, 500, 550, 600)[k - 1]
    lv.header = [8, 0, 0, 0, 0, cam[0] * TILE + 12, cam[1] * TILE + 12, gold] + cats + [0] + levels + caps

    # --- objectives, triggers, actions ------------------------------------------------------
    # set 7 texts: 0 main objective, 1 second objective, 2 the hero's first words
    lv.objective(0, 0)
    lv.objective(1, 1)
    # group 1: on the first frame the first hero speaks (text 2) for 90 ticks
    lv.trigger(1, 7, action=1)
    lv.action(1, 12, a5=0, a6=slot0, a7=2, a8=90)
    # group 2: every enemy building gone (each cell no longer holds its type) -> victory (2)
    for (bx_, by_), tid in enemy_buildings:
        lv.trigger(2, 11, bx_, by_, a5=tid, a6=0, action=2, negate=1)
    lv.action(2, 1, a5=0)
    if k == 1:
        # group 3: the first hero stands next to the flag near the start -> victory (levels 1, 11)
        lv.trigger(3, 5, first[0] - 1, first[1] - 1, a5=4, a6=4, a7=0, a8=slot0, action=2)
    if k == 2:
        # group 3: a barracks finished -> victory (the building tutorial)
        lv.trigger(3, 1, a5=18 + o, a6=-4, a7=1, action=2)
    if k >= 3:
        # group 4: every 700 ticks the spawned enemies march on the player's base
        target = (hq[0] + (2 if not mirror else -1), hq[1])
        lv.trigger(4, 4, a5=2, a7=700, a8=1, action=4, once=0)
        lv.action(4, 3, target[0], target[1], a5=21, a6=-1, a7=0)
    if k == 5:
        # group 6: when the first wave marches (tick 700), a message (text 3) points at the base
        lv.trigger(6, 4, a5=2, a7=700, a8=0, action=6)
        lv.action(6, 15, hq[0], hq[1], a5=3, a6=-1, a7=0)
    if k >= 6:
        # group 5: the player's headquarters lost -> defeat
        lv.trigger(5, 11, hq[0], hq[1], a5=16 + o, a6=0, action=5, negate=1)
        lv.action(5, 1, a5=1)
    lv.defend = k >= 6
    lv.enemy_buildings = enemy_buildings
    lv.first_flag = first
    lv.hero_cells = hero_cells[:heroes_n]
    lv.hq = hq
    return lv


# =============================================================================================
# Texts
# =============================================================================================
LEVEL_NAMES = [
    "First Steps", "Building a Base", "River Crossing", "The Wolf Hills", "The Desert Road",
    "Hold the Line", "The Dark Forest", "The Frozen Pass", "Bandit Valley", "The Last Stand",
    "The Horde Calls", "Shadow Woods", "Green Valley", "The Old Bridge", "Winter Raid",
    "The Border Fort", "The Long March", "Sands of War", "The Oasis", "Throne of Kings",
]

BRIEFINGS = [
    "The Horde has crossed the border. Commander, gather your men and march to the flag "
    "north of the camp to raise the Kingdom's banner.",
    "A new outpost needs walls and men. Build two farms and then a barracks on your plots.",
    "The enemy holds the far bank of the river. Cross at the bridges and burn their camp.",
    "Wolves roam the hills between us and the Horde's camp. Destroy the camp and its tower.",
    "The desert road is the Horde's only way north. Take their base and the road is ours.",
    "The enemy is gathering. Hold your headquarters and destroy their camp before it grows.",
    "Deep in the dark forest the Horde has built a fort. Find it and tear it down.",
    "Snow closes the pass soon. Break the Horde's fort before winter cuts us off.",
    "Bandits and Horde warriors share this valley. Clear it and take their buildings.",
    "The Horde's warlord himself defends its last stronghold. End this war, Commander.",
    "The Kingdom's soldiers burn our villages. Warlord, lead the Horde to the flag ahead "
    "and call the warriors to war.",
    "In the shadow woods the Kingdom has raised a camp. Build up your strength and destroy it.",
    "The green valley feeds the Kingdom's army. Cross the river and burn their base.",
    "Wolves guard the hills around the old bridge. Break through and destroy the Kingdom's camp.",
    "Winter is our ally. Raid the Kingdom's fort in the snow while they shiver.",
    "The border fort blocks our way south. Keep your own base alive and take theirs.",
    "The long march south begins here. Destroy the Kingdom's camp and its barracks.",
    "The desert sands hide a Kingdom fort. Find it and crush it.",
    "The oasis is the only water for miles. Drive the Kingdom out of it.",
    "The Kingdom's commander waits at his throne. Defeat his last stronghold and the south is ours.",
]


def level_texts(lv):
    L = lv.number
    k = L - 10 * (0 if L <= 10 else 1)
    t = {}
    if k == 1:
        t[0] = "Lead your hero to the flag north of your camp."
    elif k == 2:
        t[0] = "Build two farms, then a barracks on your plots."
    else:
        t[0] = "Destroy every enemy building."
    if lv.defend:
        t[1] = "Do not lose your headquarters."
    elif k <= 2:
        t[1] = "Or destroy the enemy headquarters."
    else:
        t[1] = "Capture plots to earn gold and build."
    t[2] = ("To the flag! Follow me!", "Let us build this outpost.", "Across the river, men!",
            "Beware of the wolves.", "Take the road!", "Hold them back!", "Stay close in the dark.",
            "Keep moving, or we freeze.", "Clear the valley!", "For the Kingdom!")[k - 1]
    if L > 10:
        t[2] = ("To the flag, warriors!", "Build, then strike.", "Over the river!", "Mind the wolves.",
                "The snow is ours!", "Guard our camp!", "March on!", "Through the sand!",
                "Take the water!", "For the Horde!")[k - 1]
    if k == 5:
        t[3] = "Enemy troops march on your base!"
    if k == 1:
        hints = {
            3: "Move the cursor with the arrow keys.",
            4: "Press 5 on your hero to select him.",
            5: "Press 5 on a place to send him there.",
            6: "Stand next to a flag to capture it.",
            7: "Captured flags bring gold.",
            8: "Build on your own flags.",
            9: "Your headquarters trains new heroes.",
            10: "Enemies attack what comes close.",
            11: "Destroy enemy buildings to win.",
            12: "Press the objectives key to read your goals.",
            13: "Gold is shown at the bottom.",
            14: "The map in the corner shows the land.",
            15: "Hero health and power.",
            16: "Heroes grow stronger in battle.",
            17: "The troops he leads.",
        }
        t.update(hints)
    if k == 2:
        tut = {
            3: "Your plots are the flags near the headquarters.",
            4: "Press 5 on a plot to build.",
            5: "Farms give room for more troops.",
            6: "A barracks trains swordsmen.",
            7: "Each building costs gold.",
            8: "Wait until a building is finished.",
            9: "Buildings can be repaired by time.",
            10: "Towers shoot at enemies nearby.",
            11: "Troops follow the hero you give them to.",
            12: "A hero can lead up to nine troops of a kind.",
            13: "Research makes your troops better.",
            14: "Keep some gold for new troops.",
            15: "Protect your headquarters.",
            16: "Captured plots bring gold.",
            17: "The enemy camp lies beyond the river.",
            18: "Choose how many troops each hero gets with UP and DOWN.",
            19: "Troops are trained one after another.",
            20: "Troops cost gold and room. Farms give room.",
            21: "Press 5 to start the training.",
            22: "Choose a building with LEFT and RIGHT.",
            23: "This is its price in gold.",
            24: "Press 5 to build it on this plot.",
            25: "Farms give room for troops and bring gold.",
            26: "Some buildings need others first.",
            27: "These are your hero's abilities.",
            28: "An ability needs the blue bar to be full.",
            29: "Choose one with LEFT and RIGHT.",
            30: "Abilities grow with the hero's level.",
            31: "Some abilities act on the hero and his troops.",
            32: "Others need a target: point at it and press 5.",
            33: "The blue bar fills again with time.",
            34: "Use abilities when the battle is hard.",
            35: "Press 5 to use the ability.",
            36: "These are the troops that follow your hero.",
            37: "The number tells how many there are.",
            38: "Train more at a barracks.",
        }
        t.update(tut)
    return t


def write_texts(levels):
    os.makedirs(TEXTS, exist_ok=True)
    with open(os.path.join(TEXTS, "set4.txt"), "w", encoding="utf-8") as f:
        f.write("# Set 4: briefing of level L = id L-1 (written by tools/make_levels.py)\n")
        for i, b in enumerate(BRIEFINGS):
            f.write("%d: %s\n" % (i, b))
    with open(os.path.join(TEXTS, "set1-levels.txt"), "w", encoding="utf-8") as f:
        f.write("# Set 1 ids 83..102: names of levels 1..20 (written by tools/make_levels.py)\n")
        for i, n in enumerate(LEVEL_NAMES):
            f.write("%d: %s\n" % (83 + i, n))
    for lv in levels:
        t = level_texts(lv)
        with open(os.path.join(TEXTS, "level%d.txt" % lv.number), "w", encoding="utf-8") as f:
            f.write("# Set 7 of level %d: 0 main objective, 1 second objective, 2 the hero's first words"
                    % lv.number)
            if lv.number == 1:
                f.write("; 15 and 17 hard-coded popups (hero bars, troop buttons)")
            if lv.number == 2:
                f.write("; 18, 20-29, 31-38 hard-coded tutorial popups")
            f.write("\n# (written by tools/make_levels.py)\n")
            for i in range(max(t) + 1):
                f.write("%d: %s\n" % (i, t.get(i, "-")))


# =============================================================================================
# Reader that mirrors the Java parsers (GameWorld.loadDefinitions / importLevel / loadStep)
# =============================================================================================
def read_pack(path):
    d = open(path, "rb").read()
    n = struct.unpack(">H", d[:2])[0]
    lens = struct.unpack(">%dI" % n, d[2:2 + 4 * n])
    out, p = [], 2 + 4 * n
    for ln in lens:
        out.append(d[p:p + ln])
        p += ln
    assert p == len(d), path
    return out


def parse_records(data):
    """Two passes as in Java: count and widest N per type, then the rows (short values)."""
    pos, recs = 0, []
    while pos < len(data):
        n = data[pos]
        pos += 1
        vals = [struct.unpack("<h", data[pos + 2 * i:pos + 2 * i + 2])[0] for i in range(n)]
        recs.append((data[pos], vals))
        pos += 2 * n
    assert pos == len(data)
    return recs


def sprite_counts(entry):
    """(moduleCount, frameCount, animCount) of a Sprite entry; checks its length."""
    p = 0
    mc = struct.unpack(">H", entry[p:p + 2])[0]
    p += 2 + 8 * mc
    fc = struct.unpack(">H", entry[p:p + 2])[0]
    p += 2
    fm = sum(entry[p:p + fc])
    p += fc + 4 * fm
    ac = struct.unpack(">H", entry[p:p + 2])[0]
    p += 2
    af = sum(entry[p:p + ac])
    p += ac + 5 * af
    pal = entry[p]
    p += 1 + 4 * (pal - 1)
    ln = struct.unpack(">I", entry[p:p + 4])[0]
    assert p + 4 + ln == len(entry) and entry[p + 4:p + 12] == b"\x89PNG\r\n\x1a\n"
    return mc, fc, ac


def category(t):
    for c, ts in ((0, (17, 26, 47)), (1, (18, 48)), (4, (19, 49)), (2, (20, 50)), (5, (21, 22, 51, 52)),
                  (6, (23, 53)), (3, (24, 54)), (7, (25, 55))):
        if t in ts:
            return c
    return -1


def check():
    g1 = read_pack(os.path.join(RES, "g1"))
    assert len(g1) == 9
    for i in (0, 2, 4, 6):
        mc, fc, ac = sprite_counts(g1[i])
        assert fc >= 8 and mc == 8, (i, mc, fc)
        assert len(g1[i + 1]) == 256 and max(g1[i + 1]) <= 2
    # loadDefinitions: shorts 0..2 skipped, width = N - 3
    tables = {2: [], 14: [], 16: [], 17: []}
    width = {}
    for typ, vals in parse_records(g1[8]):
        assert typ in tables, typ          # an unknown type would desync the second pass
        assert vals[0] == typ
        width[typ] = max(width.get(typ, 0), len(vals) - 3)
        tables[typ].append(vals[3:])
    ut, items, stats, upg = tables[2], tables[14], tables[16], tables[17]
    assert len(ut) == 73 and width[2] >= 32          # unitStat(i, 31)
    assert len(items) >= 19 and width[14] >= 16      # itemData[a][15]
    assert len(stats) == 10 and width[16] >= 17      # unitStats[h][16] (capture power)
    assert len(upg) == 16 and width[17] >= 10        # upgradeData[u][9]
    for t, f in enumerate(ut):
        assert f[1] > 0, t
        building_type = t == 0 or 16 <= t <= 26 or 46 <= t <= 55 or t == 70
        if building_type:
            assert 0 <= f[20] <= 3 and f[21] >= 0, t
            assert f[22] == -1 or 0 < f[22] < 73, t
            for u in f[25:28]:
                assert u == -1 or 0 <= u < 16
        else:
            assert 0 <= f[20] < 20 and 0 <= f[21] < 5 and f[22] > 0, t
    for u, f in enumerate(upg):
        assert category(f[7]) >= 0 and category(f[8]) >= 0, u    # categoryLocks[getTroopCategory(..)]
    for h, f in enumerate(stats):
        for i in range(4):
            a, lvl = f[8 + 2 * i], f[9 + 2 * i]
            assert a == -1 or 0 <= a < len(items), h
            if a >= 0:
                assert items[a][14] >= 0
    for a, f in enumerate(items):
        assert 0 <= f[0] <= 16 and 0 <= f[1] <= 5
    for L in range(1, 21):
        p = read_pack(os.path.join(RES, "l%d" % L))
        assert len(p) == 3
        w, h = struct.unpack(">HH", p[0])
        assert 12 <= w <= 80 and 12 <= h <= 80 and len(p[1]) == w * h
        tiles = [[p[1][y * w + x] for y in range(h)] for x in range(w)]
        types = g1[{0: 1, 2: 3, 4: 5, 6: 7}[LEVEL_TILESET[L]]]
        assert max(p[1]) < sprite_counts(g1[LEVEL_TILESET[L]])[1]
        recs = parse_records(p[2])
        maxn = {}
        rows = {}
        for typ, vals in recs:
            assert typ in (3, 4, 5, 8, 9, 11, 12, 13, 15), (L, typ)   # types the second pass reads
            assert vals[0] == typ
            maxn[typ] = max(maxn.get(typ, 0), len(vals))
            rows.setdefault(typ, []).append(vals)
        # table widths against the highest index the Java reads
        assert maxn[3] >= 24 and maxn[3] <= 25          # unitData width N+7 >= 31; [25] set to -1
        assert maxn[5] == 10                            # buildingData width N+12, queue [10..18]
        assert maxn[4] >= 11                            # areas width N+1, [11] read
        assert maxn[TRIGGER_RECORD] >= 15               # triggerConditions: [13], [14] written at run time
        assert maxn[OBJECTIVE_RECORD] >= 6              # objectiveRows width N+2 >= 8
        assert maxn[ACTION_RECORD] >= 11                # events [10] = -1 idle
        assert maxn[15] >= 7 and maxn.get(11, 9) <= 9 and len(rows.get(11, [])) <= 20
        assert len(rows[3]) <= 100 and len(rows[5]) <= 70
        # header after the troops
        order = [typ for typ, _ in recs]
        assert order.index(8) > max(i for i, t in enumerate(order) if t == 3)
        head = rows[8][0]
        assert len(head) >= 32 and all(0 <= c <= 9 for c in head[27:32])
        side = 0 if L <= 10 else 1
        # cells
        cell = {}

        def put(x, y, what):
            assert 0 <= x < w and 0 <= y < h, (L, x, y, what)
            assert (x, y) not in cell, (L, x, y, what, cell[(x, y)])
            assert types[tiles[x][y]] == 0, (L, x, y, what)
            cell[(x, y)] = what
        heroes = {}
        sheets = set()
        for r in rows[3]:
            x, y = r[1] // TILE, r[2] // TILE
            assert 2 <= x < w - 2 and 2 <= y < h - 2
            put(x, y, "unit")
            assert r[19] == 0 and 0 <= r[3] < 73 and r[4] in (0, 1, 2, 3)
            sheets.add((ut[r[3]][20], ut[r[3]][21]))
            if r[14] >= 0:
                assert r[3] == (11 + r[14] if r[14] < 5 else 36 + r[14]), (L, r)
                heroes[r[14]] = r[4]
        assert any(s == side for s in heroes.values()), L       # the player has a hero
        for r in rows[5]:
            x, y = r[1] // TILE, r[2] // TILE
            for dx in (0, 1):
                for dy in (0, 1):
                    put(x + dx, y + dy, "building")
        assert any(r[3] == 16 + 30 * side and r[4] == side for r in rows[5]), L
        for r in rows[4]:
            assert 0 <= r[3] < 20
            for dx in range(r[6]):
                for dy in range(r[7]):
                    put(r[1] // TILE + dx, r[2] // TILE + dy, "decor")
        for r in rows.get(11, []):
            assert r[0] > 0 and r[5] == 3
        for r in rows[15]:
            x, y = r[1] // TILE, r[2] // TILE
            assert cell.get((x, y)) == "building"
            assert (ut[r[4]][20], ut[r[4]][21]) in sheets, L    # spawned kind is loaded
        for r in rows[ACTION_RECORD]:
            assert r[10] == -1
            assert 0 <= r[1] // TILE < w and 0 <= r[2] // TILE < h
        # triggers: every action group started exists, some action 1 with [5]=0 (victory)
        groups = {r[4] for r in rows[ACTION_RECORD]}
        for r in rows[TRIGGER_RECORD]:
            assert r[9] in groups, (L, r)
            if r[3] in (5, 9):
                assert r[1] // TILE + r[5] <= w and r[2] // TILE + r[6] <= h
        assert any(r[3] == 1 and r[5] == 0 for r in rows[ACTION_RECORD]), L
        for r in rows[ACTION_RECORD]:
            if r[3] == 12 and r[5] == 0:
                assert r[6] in heroes
        # path: from the player's first hero every enemy building is reachable
        start = next(r for r in rows[3] if r[14] == 5 * side)
        seen = {(start[1] // TILE, start[2] // TILE)}
        q = deque(seen)
        while q:
            x, y = q.popleft()
            for dx, dy in ((1, 0), (-1, 0), (0, 1), (0, -1)):
                n = (x + dx, y + dy)
                if n not in seen and 0 <= n[0] < w and 0 <= n[1] < h and types[tiles[n[0]][n[1]]] == 0 \
                        and cell.get(n) not in ("building", "decor"):
                    seen.add(n)
                    q.append(n)
        for r in rows[5]:
            if r[4] == 1 - side:
                x, y = r[1] // TILE, r[2] // TILE
                ring = [(x + dx, y + dy) for dx in range(-1, 3) for dy in range(-1, 3)]
                assert any(c in seen for c in ring), (L, "enemy building out of reach", x, y)
        # texts referred to exist
        t = level_texts(LEVELS[L - 1])
        for r in rows[OBJECTIVE_RECORD]:
            assert r[5] in t
        for r in rows[ACTION_RECORD]:
            if r[3] == 12:
                assert r[7] in t
        need = {1: 17, 2: 38}.get(L, 2)
        assert all(i in t for i in range(need + 1)), L
    print("checked: g1 (%d unit types, %d abilities, %d hero rows, %d upgrades), l1..l20"
          % (len(ut), len(items), len(stats), len(upg)))


LEVELS = []


def main():
    os.makedirs(RES, exist_ok=True)
    g1 = []
    for colours in TILESETS:
        g1 += [tile_sprite(colours), tile_types()]
    g1.append(definitions())
    packs.write_pack(os.path.join(RES, "g1"), g1)
    for L in range(1, 21):
        lv = make_level(L)
        LEVELS.append(lv)
        packs.write_pack(os.path.join(RES, "l%d" % L), [*lv.map_entries(), lv.records()])
    write_texts(LEVELS)
    check()


def print_names():
    """Names the definitions give, in the text files' format (set 5 = type names; set 2:
    73+v ability names, 128+2u upgrade names), for the text sources kept by the text helper."""
    unit_types()
    print("# set 5 (type names)")
    for tid in range(73):
        print("%d: %s" % (tid, NAMES[tid]))
    print("# set 2 ids 73+v (ability names; v = itemData[a][0])")
    for a, row in enumerate(ABILITIES[:17]):
        print("%d: %s" % (73 + a, row[0]))
    print("# set 2 ids 128+2u (upgrade names)")
    for u, row in enumerate(UPGRADES):
        print("%d: %s" % (128 + 2 * u, row[0]))


if __name__ == "__main__":
    if sys.argv[1:] == ["--names"]:
        print_names()
    else:
        main()
