// Stand-in for the host API: a cache filled as a whole list.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class BasicObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private List<OBJECT> objects = new ArrayList<>();
    private boolean fullyCached;

    public List<OBJECT> getCachedObjects() {
        return objects;
    }

    public void setCache(List<OBJECT> objects) {
        this.objects = objects;
        this.fullyCached = true;
    }

    public boolean isFullyCached() {
        return fullyCached;
    }

    public void clearCache() {
        objects = new ArrayList<>();
        fullyCached = false;
    }

    /**
     * A linear scan in this stub; the host's cache finds names through a map built from the list.
     */
    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        for (OBJECT object : getAllObjects(monitor, owner)) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }
}
