/*
 * Maps mission indices to title image names, subtitle string keys and the screen that launches
 * each mission, and builds the menu screen from itself. Titles past one beyond
 * GameSettings.lastWonMission are locked. When GameHost.fullscreen is set, indices above 3 are
 * locked or redirected, and index 4 shows its own title. Index -1 is treated as 0 in every switch.
 * Unknown indices fall back to the locked title, the first subtitle or the main menu screen.
 */
package com.telrafen.mission;

import app.graphics.Listener;

public final class MissionCatalog implements MenuItemSource {

	@Override
	public Listener getRoot() {
		return new MenuScreen(this);
	}

	@Override
	public String getTitle(int index) {

		// This check runs before the fullscreen rule. With lastWonMission = 2, indices up to 3 get
		// their own title and 4 onward get the locked image.
		if (index > GameSettings.lastWonMission + 1) {
			return "ui/mission_locked";
		}

		// In fullscreen mode index 4 gets a separate title and 5 and above stay locked even when
		// progress has unlocked them.
		if (GameHost.fullscreen) {
			if (index == 4) {
				return "ui/mission_demo";
			} else if (index > 3) {
				return "ui/mission_locked";
			}
		}

		switch (index) {
		case -1:
		case 0:
			return "ui/mission0";
		case 1:
			return "ui/mission1";
		case 2:
			return "ui/mission2";
		case 3:
			return "ui/mission3";
		case 4:
			return "ui/mission4";
		case 5:
			return "ui/mission5";
		case 6:
			return "ui/mission6";
		case 7:
			return "ui/mission7";
		case 8:
			return "ui/mission8";
		case 9:
			return "ui/mission9";
		case 10:
			return "ui/mission10";
		case 11:
			return "ui/mission11";
		case 12:
			return "ui/mission12";
		case 13:
			return "ui/mission13";
		case 14:
			return "ui/mission14";
		case 15:
			return "ui/mission15";
		default:
			return "ui/mission_locked";
		}
	}

	@Override
	public String getSubtitle(int index) {
		// Subtitle keys ignore lock state entirely; an unknown index reuses the first mission's
		// key.
		switch (index) {
		case -1:
		case 0:
			return "mission_0";
		case 1:
			return "mission_1";
		case 2:
			return "mission_2";
		case 3:
			return "mission_3";
		case 4:
			return "mission_4";
		case 5:
			return "mission_5";
		case 6:
			return "mission_6";
		case 7:
			return "mission_7";
		case 8:
			return "mission_8";
		case 9:
			return "mission_9";
		case 10:
			return "mission_10";
		case 11:
			return "mission_11";
		case 12:
			return "mission_12";
		case 13:
			return "mission_13";
		case 14:
			return "mission_14";
		case 15:
			return "mission_15";
		default:
			return "mission_0";
		}
	}

	/**
	 * Each call returns a fresh screen that holds its own new MissionCatalog. Only the first and
	 * last entries are a MissionScreen built directly with true as the last argument; the rest go
	 * through a BriefingScreen. Unlike getTitle, no lastWonMission check is made here.
	 */
	@Override
	public Listener getIcon(int index) {

		// locked mission?
		if (GameHost.fullscreen && index > 3) {
			// In fullscreen mode, asking for any index above 3 sends the main message through
			// GameHost and returns the main menu instead of a mission.
			GameHost.sendMainMessage();
			return new MainMenuScreen();
		}

		switch (index) {
		case -1:
		case 0:
			return new MissionScreen(new IntroScreen(), new MissionCatalog(), 0, true);
		case 1:
			return new BriefingScreen(new MissionScene(), new MissionCatalog(), 1, true);
		case 2:
			return new BriefingScreen(new PigalleScene(), new MissionCatalog(), 2, false);
		case 3:
			return new BriefingScreen(new MissionScreen3(), new MissionCatalog(), 3, false);
		case 4:
			return new BriefingScreen(new MissionScreen2(), new MissionCatalog(), 4, false);
		case 5:
			return new BriefingScreen(new CityMissionScreen(), new MissionCatalog(), 5, false);
		case 6:
			return new BriefingScreen(new MissionScene2(), new MissionCatalog(), 6, false);
		case 7:
			return new BriefingScreen(new ElyseeLevel(), new MissionCatalog(), 7, false);
		case 8:
			return new BriefingScreen(new DefenseMapScreen(), new MissionCatalog(), 8, false);
		case 9:
			return new BriefingScreen(new MissionScene3(), new MissionCatalog(), 9, false);
		case 10:
			return new BriefingScreen(new ChapelleScene(), new MissionCatalog(), 10, false);
		case 11:
			return new BriefingScreen(new MontparnasseScene(), new MissionCatalog(), 11, false);
		case 12:
			return new BriefingScreen(new MissionScreen4(), new MissionCatalog(), 12, false);
		case 13:
			return new BriefingScreen(new SacrecoeurLevel(), new MissionCatalog(), 13, false);
		case 14:
			return new BriefingScreen(new TriompheScene(), new MissionCatalog(), 14, false);
		case 15:
			return new MissionScreen(new EndingScreen(), new MissionCatalog(), 15, true);
		// VictoryMenu's continue asks for missionIndex + 1, so continuing from 15 asks for 16 and
		// lands here.
		default:
			return new MainMenuScreen();
		}
	}
}
