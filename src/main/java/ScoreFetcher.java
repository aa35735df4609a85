/** Submits the current score to the server **/
final class ScoreFetcher extends Thread {

	public final void run(){
		
		/*POST high score for server to be printed*/
		try{
			ScoreClient hst = new ScoreClient();
			hst.submitScore("http://www.scores.example/site/Scores/", "YOUR_APP_ID", 
					GameMenu.finalScore);
			System.out.println(hst.resultCode);
			System.out.println(hst.resultMessage);
			System.out.println(hst.resultBody);

		}catch(Exception e){

		}
		
		GameMenu.scoresLoaded = true;
	}
}
