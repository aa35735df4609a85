/**
 * Fetches the high score table from the server
 * **/
final class ScoresLoader extends Thread {

	/**
	 * scoresLoaded is set after the try block, so it becomes true even when fetching or copying
	 * throws.
	 */
	public final void run(){
		/*Get high scores*/
		try{
			ScoreClient client = new ScoreClient();
			client.fetchScores("http://www.scores.example/site/Scores/", "YOUR_APP_ID");
			String[] highNames = client.names;
			int[] highScores = client.scores;
			// Entry i fills slot i of the GameMenu arrays, with scores stored as strings.
			for(int i=0; i < highNames.length; i++){
				String name = highNames[i];
				int score = highScores[i];
				int place = i + 1;
				GameMenu.highNames[i] = name;
				GameMenu.highScores[i] = Integer.toString(score);
				System.out.println("("+ place + ")" + name + " = " + score);
				
			}

		}catch(Exception e){

		}
		
		GameMenu.scoresLoaded = true;
	}
}
