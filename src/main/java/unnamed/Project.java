/*
 * Holds one project as plain public fields. The strings start empty rather than null and
 * applications starts empty, so a reader can call methods on them before anything is filled in.
 * RoomInfo treats a position in applications as a panel's layoutIndex, so the order of the list
 * matters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller's project as the add-room wizard reads it: the room it serves, the controller and
 * touch panel it names, its versions and the applications (panels) it offers.
 */
public class Project {

    public String name = "";
    public int projectType;
    public boolean globalScripter;
    public String applicationVersion = "";
    public String projectVersion = "";
    public String guiDesignerVersion = "";
    public String guiDesignerProject = "";
    public String controllerName = "";
    public String controllerModel = "";
    public String controllerPartNumber = "";
    public String touchpanelName = "";
    public String touchpanelModel = "";
    public String touchpanelPartNumber = "";
    public List<CardItem> applications = new ArrayList<CardItem>();

    /**
     * The application with the given title, or null.
     */
    public CardItem findApplication(String label) {
        // Linear scan: the first match wins when titles repeat, and an application with a null
        // title throws NullPointerException here.
        for (CardItem application : applications) {
            if (application.title.equals(label)) {
                return application;
            }
        }
        return null;
    }
}
