/*
 * Holds a titled, ordered list of tutorial steps and builds the two tutorials the app shows.
 * getAppTutorial fills the steps from local drawable resources, picking either a tablet-landscape
 * set or a phone set. getFidTutorial instead passes -1 as the resource and gives each step a
 * remote image URL. Each factory call builds a new list, so the returned tutorials share no state.
 */
package fr.valtavik.mcasino.model.general;

import fr.valtavik.mcasino.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TutorialArray implements Serializable {

    /**
     * Fixed serialVersionUID keeps Java serialization of this class stable across builds as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private List<TutorialItem> tutorialArray;

    public TutorialArray(String title, List<TutorialItem> tutorialArray) {
        super();
        this.title = title;
        // The setter stores the caller's list reference as is, so later changes to that list show
        // up in this object.
        setTutorialArray(tutorialArray);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TutorialItem> getTutorialArray() {
        return tutorialArray;
    }

    public void setTutorialArray(List<TutorialItem> tutorialArray) {
        this.tutorialArray = tutorialArray;
    }

    public static TutorialArray getAppTutorial(boolean isTabletLandScape) {
        List<TutorialItem> startTutorialItemList = new ArrayList<TutorialItem>();
        // Landscape tablets get five steps from the _ipad drawables 0 to 4; otherwise four steps
        // use the phone drawables 0, 1, 2 and 4.
        if (isTabletLandScape) {
            startTutorialItemList.add(new TutorialItem("Etape 1", R.drawable.mcasino_tuto_0_ipad, null));
            startTutorialItemList.add(new TutorialItem("Etape 2", R.drawable.mcasino_tuto_1_ipad, null));
            startTutorialItemList.add(new TutorialItem("Etape 3", R.drawable.mcasino_tuto_2_ipad, null));
            startTutorialItemList.add(new TutorialItem("Etape 4", R.drawable.mcasino_tuto_3_ipad, null));
            startTutorialItemList.add(new TutorialItem("Etape 5", R.drawable.mcasino_tuto_4_ipad, null));
        } else {
            startTutorialItemList.add(new TutorialItem("Etape 1", R.drawable.mcasino_tuto_0, null));
            startTutorialItemList.add(new TutorialItem("Etape 2", R.drawable.mcasino_tuto_1, null));
            startTutorialItemList.add(new TutorialItem("Etape 3", R.drawable.mcasino_tuto_2, null));
            startTutorialItemList.add(new TutorialItem("Etape 4", R.drawable.mcasino_tuto_4, null));
        }

        final TutorialArray tutorial = new TutorialArray("Découverte de l'application", startTutorialItemList);

        return tutorial;
    }

    public static TutorialArray getFidTutorial() {
        List<TutorialItem> startTutorialItemList = new ArrayList<TutorialItem>();
        startTutorialItemList.add(new TutorialItem("Etape 1", -1,  "http://img-one.example/imageserver/MCL/images/home/livraison.jpg"));
        startTutorialItemList.add(new TutorialItem("Etape 2", -1, "http://img-two.example/imageserver/CEX/images/Site_Web/Prehome/Prehome20130613/gagnez_temps.png"));
        final TutorialArray appTutorialArray = new TutorialArray("Découverte des avantages fidélité", startTutorialItemList);
        return appTutorialArray;
    }


}
