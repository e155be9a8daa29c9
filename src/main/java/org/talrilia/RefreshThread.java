package org.talrilia;

class RefreshThread extends Thread {
    final EntryStore entryStore;

    //Create an instance of RefreshThread
    RefreshThread (EntryStore o){
        super();
        entryStore = o;
    }

    public void run(){
        //runs the store's refresh on this thread
        entryStore.refresh();
    }
}
