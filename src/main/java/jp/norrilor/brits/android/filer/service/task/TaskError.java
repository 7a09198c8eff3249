/*
 * A parcelable error result of a task, holding an int code and the item it concerns. getMessage
 * maps the code to a localized string. The parcel holds the code first and then the item, and the
 * Parcel constructor reads them back in that order.
 */
package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;

public class TaskError implements Parcelable {
    /**
     * The no-argument constructor leaves this at 0, which getMessage treats as an unknown code.
     */
    private int code;
    private FileItem file = null;

    public TaskError() { }

    public TaskError(int errorCode) {
        setCode(errorCode);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage(Context context) {
        int resId;
        switch (code) {
            case 102:
                resId = R.string.msg_fail_same_file;
                break;
            case 101:
                resId = R.string.msg_fail_sub_folder;
                break;
            case 104:
                resId = R.string.msg_fail_access_denied;
                break;
            case 106:
                resId = R.string.msg_fail_invalid_path;
                break;
            case 105:
                resId = R.string.msg_fail_encoding;
                break;
            // Codes with no case, including 0, get the generic failure text.
            default:
                resId = R.string.fail;
                break;
        }
        return context.getString(resId);
    }

    public void setFile(FileItem file) {
        this.file = file;
    }

    public TaskError(Parcel src) {
        code = src.readInt();
        // FileItem's class loader is used so that the item's class can be found while unparceling.
        file = src.readParcelable(FileItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FileItem getFile() {
        return file;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        if (file != null) {
            out.writeParcelable(file, 0);
        } else {
            out.writeSerializable(null);
        }
    }
    
    /**
     * Parcel uses CREATOR to rebuild instances and arrays of this class.
     */
    public static final Creator<TaskError> CREATOR = new Creator<TaskError>() {

        @Override
        public TaskError createFromParcel(Parcel source) {
            return new TaskError(source);
        }

        @Override
        public TaskError[] newArray(int size) {
            return new TaskError[size];
        }
    };
}
