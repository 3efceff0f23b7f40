package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependGroupOnSuccess4 implements Messages.ValueCallback2<Messages.Group> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependGroupOnSuccess4(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Group group) {
        ArrayList arrayList = this.list;
        // The group takes index 0 and the others shift right, e.g. [a] becomes [group, a], before
        // the reply is sent.
        arrayList.add(0, group);
        this.reply.reply(this.list);
    }
}
