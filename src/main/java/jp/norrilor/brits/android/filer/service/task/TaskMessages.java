/*
 * Maps a job index to the string resource shown while that job runs.
 */
package jp.norrilor.brits.android.filer.service.task;

import jp.norrilor.brits.android.filer.app.R;

/**
 * Status texts of the job indexes: 0 delete, 1 copy, 2 move, 3 compress, 4 extract.
 */
public final class TaskMessages {
    /**
     * The class holds only a static method, so no instance is made.
     */
    private TaskMessages() {
    }

    public static int getMessageId(int index) {
        switch (index) {
            case 0:
                return R.string.msg_deleting;
            case 1:
                return R.string.msg_copying;
            case 2:
                return R.string.msg_moving;
            case 3:
                return R.string.msg_compressing;
            case 4:
                return R.string.msg_extracting;
        }
        // Any index outside 0 to 4 gets the generic working text.
        return R.string.msg_working;
    }
}
