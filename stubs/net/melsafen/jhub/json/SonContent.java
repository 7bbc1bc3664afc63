// Stand-in for the billing SDK's content reply (net.melsafen.jhub.json.SonContent).
package net.melsafen.jhub.json;

public class SonContent extends SonSuccess {

    public String title, type, producerTitle, description, shortDesc, author;
    public Boolean paid, renewable, trial;
    public Long articleId, preCost, cost;
    public String deric;

    public String getTitle() { return title; }
    public String getType() { return type; }
    public String getProducerTitle() { return producerTitle; }
    public String getDescription() { return description; }
    public String getShortDesc() { return shortDesc; }
    public String getAuthor() { return author; }
    public Boolean getPaid() { return paid; }
    public Boolean getRenewable() { return renewable; }
    public Boolean getTrial() { return trial; }
    public String getDeric() { return deric; }
    public Long getArticleId() { return articleId; }
    public Long getPreCost() { return preCost; }
    public Long getCost() { return cost; }
}
