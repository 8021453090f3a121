package com.braledor.sas4_manager.Adapters.Printer;

/**
 * ESC/POS commands sent to the Bluetooth receipt printer.
 */
public class PrinterCommands {
    // ESC a n: justification (0 left, 1 centre)
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 'a', 0x00};
    /**
     * Justification stays in force until it is set again, so centred text has to be followed by
     * ESC_ALIGN_LEFT.
     */
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 'a', 0x01};

    // ESC r 0: the default (black) print colour
    public static final byte[] ESC_FONT_COLOR_DEFAULT = new byte[]{0x1B, 'r', 0x00};

    // FS ! 0 then ESC ! 0: the normal character size and mode
    public static final byte[] FS_FONT_ALIGN = new byte[]{0x1C, 0x21, 0x00, 0x1B, 0x21, 0x00};

    // ESC E 0: bold off
    public static final byte[] ESC_CANCEL_BOLD = new byte[]{0x1B, 0x45, 0x00};
}
