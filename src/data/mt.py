#!/usr/bin/env python3
"""Writes src/main/resources/mt, the menu table read by ListMenu.loadResource.

File: s8 screen count; per screen (its id is its position): s8 layout, s8 item count;
per item: u8 length (3 + number of ints), u8 type, then the ints (big-endian s32).
Texts are string ids of /gt.
"""
import os
import struct

NORMAL, DIALOG = 1, 3


def title(text):                      # the screen title (not an item)
    return 1, [text]


def lsk(icon, command, param=0):      # left soft key: icon frame of image 1, command
    return 2, [icon, command, param]


def rsk(icon, command, param=0):      # right soft key
    return 3, [icon, command, param]


def button(text, command, param=0):   # TextButton: runs HG.handleCommand(command, param)
    return 101, [text, command, param]


def option(text, setting, first_value_text, value_count):  # ColorItem
    return 104, [text, setting, first_value_text, value_count]


def sprite(image, frame, anchor):     # AnchorSprite
    return 105, [image, frame, anchor]


def keys(action, caption_group, font=0):  # Icon: HG.describeKeys(action, caption_group)
    return 107, [action, caption_group, font]


def space(height):                    # Counter
    return 109, [height]


def label(text, font=0, anchor=20):   # LabelItem; anchor 17 centred, 20 left, 24 right
    return 110, [text, font, anchor]


OK, BACK = 1, 2                       # soft key icons
OPEN, LAYER = 0x4000, 0x5000          # open a screen in place / as a new layer
OPTIONS_KEEP, OPTIONS_REVERT, EXIT, GO_BACK = 4098, 4099, 4100, 4101

SCREENS = [
    # 0 choice of mode
    (NORMAL, [title(102), button(108, 4, 0), button(109, 4, 1)]),
    # 1 exit confirmation
    (DIALOG, [label(110, 0, 17), button(111, EXIT), button(112, GO_BACK), rsk(BACK, GO_BACK)]),
    # 2-4 unused
    (NORMAL, []),
    (NORMAL, []),
    (NORMAL, []),
    # 5 About; ListMenu inserts "(c) 2010" before and the MIDlet-Version after the first two items
    (NORMAL, [title(106), label(128, 2), label(127), space(8), label(129)]),
    # 6 main menu; ListMenu inserts More Games as the third entry
    (NORMAL, [button(102, OPEN + 0), button(103, OPEN + 14), button(104, OPEN + 13),
              button(105, OPEN + 9), button(106, OPEN + 5), button(107, LAYER + 1),
              rsk(BACK, LAYER + 1)]),
    # 7, 8 a saved game exists for mode 0 / 1
    (DIALOG, [label(115, 0, 17), button(113, 3, 0), button(114, 2, 0), rsk(BACK, GO_BACK)]),
    (DIALOG, [label(115, 0, 17), button(113, 3, 1), button(114, 2, 1), rsk(BACK, GO_BACK)]),
    # 9 Records; the values and the reset key come from ListMenu
    (NORMAL, [title(105)]),
    # 10 reset the records?
    (DIALOG, [label(116, 0, 17), button(111, 9), button(112, GO_BACK), rsk(BACK, GO_BACK)]),
    # 11 in-game menu; typing * 1 3 3 7 * here opens 15
    (NORMAL, [button(113, GO_BACK), button(103, OPEN + 14), button(104, OPEN + 13),
              button(117, 6), button(118, 5), rsk(BACK, GO_BACK)]),
    # 12 sound prompt after the splash
    (NORMAL, [title(119), label(120, 0, 17), button(111, 14), button(112, 15)]),
    # 13 Help
    (NORMAL, [title(104), label(130), space(8),
              keys(9, 0), keys(2, 1), keys(5, 2), keys(7, 3), keys(8, 4),
              keys(6, 5), keys(11, 6), keys(10, 7), label(131),
              space(8), label(132),
              sprite(41, 1, 17), label(133), sprite(41, 2, 17), label(134),
              sprite(41, 3, 17), label(135)]),
    # 14 Options; left soft key keeps, right soft key reverts
    (NORMAL, [title(103), option(119, 1, 100, 2), option(121, 3, 100, 2),
              lsk(OK, OPTIONS_KEEP), rsk(BACK, OPTIONS_REVERT)]),
    # 15 cheats
    (NORMAL, [title(122), button(123, 10), button(124, 11), button(125, 12), button(126, 13)]),
]


def main():
    out = struct.pack('>b', len(SCREENS))
    for layout, items in SCREENS:
        out += struct.pack('>bb', layout, len(items))
        for kind, args in items:
            out += struct.pack('>BB', 3 + len(args), kind)
            out += b''.join(struct.pack('>i', a) for a in args)
    path = os.path.join(os.path.dirname(__file__), '..', 'main', 'resources', 'mt')
    with open(path, 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    main()
