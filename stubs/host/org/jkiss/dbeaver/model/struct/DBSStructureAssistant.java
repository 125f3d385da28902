// Stand-in for the host API: the structure assistant.
package org.jkiss.dbeaver.model.struct;

public interface DBSStructureAssistant {
}
