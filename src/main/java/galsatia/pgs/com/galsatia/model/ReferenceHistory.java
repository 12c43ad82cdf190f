package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A reference code the user logged in with. insertTime is a version field, so ORMLite sets it to
 * now on every create and update: updating a row moves it to the top of the history.
 */
@DatabaseTable(tableName = "reference_history")
public class ReferenceHistory implements Serializable {

    @DatabaseField(generatedId = true) private int id;
    @DatabaseField(columnName = "refCode", index = true) private String refCode;
    @DatabaseField(columnName = "inspiration") private boolean inspiration;
    @DatabaseField(columnName = "insertTime", version = true, dataType = DataType.DATE_LONG) private Date insertTime;

    public ReferenceHistory() {
    }

    public ReferenceHistory(String refCode, boolean inspiration) {
        this.refCode = refCode;
        this.inspiration = inspiration;
    }

    public int getId() { return id; }
    public String getRefCode() { return refCode; }
    public void setRefCode(String refCode) { this.refCode = refCode; }
    public String getName() { return refCode; }
    public boolean isInspiration() { return inspiration; }
    public void setInspiration(boolean inspiration) { this.inspiration = inspiration; }
    public Date getInsertTime() { return insertTime; }
}
