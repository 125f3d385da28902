// Stand-in for the host API: the display format settings.
package org.jkiss.dbeaver.model.data;

public interface DBDFormatSettings {
}
