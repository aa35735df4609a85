/** Submits the current score to the server **/
final class ScoreSubmitter extends Thread {

	public final void run(){
		
		/*POST high score for server to be printed*/
		try{
			ScoreClient client = new ScoreClient();
			client.submitScore("http://www.scores.example/site/Scores/", "YOUR_APP_ID", 
					GameMenu.finalScore);
			System.out.println(client.resultCode);
			System.out.println(client.resultMessage);
			System.out.println(client.resultBody);

		}catch(Exception e){

		}
		
		// Set whether or not the submission worked, since every failure is swallowed above.
		GameMenu.scoresLoaded = true;
	}
}
