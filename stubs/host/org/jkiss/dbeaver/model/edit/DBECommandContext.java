// Stand-in for the host API: the editor's command context.
package org.jkiss.dbeaver.model.edit;

public interface DBECommandContext {
}
